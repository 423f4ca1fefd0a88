/*
 * Binds room members into rows showing an avatar, a display name, online or last-login text, and a
 * tappable identity icon. On each bind the row looks up the current user's stored friend record
 * for that member. That record decides the name shown and feeds one branch of the last-login
 * privacy check. The icon follows each member's role unless the all flag is set. setData and
 * setIsAll both redraw every row, and icon taps go to the registered RoomManagerItemOnClick with
 * the bound position.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.PrivacySettingHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.view.CircleImageView;

import java.util.List;

public class RoomManagerAdapter extends RecyclerView.Adapter<RoomManagerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference and never copied: getData returns this same list and getItemCount reads
     * its size directly, so it must not be null.
     */
    private List<MucRoomMember> mucRoomMembers;
    /**
     * When true, every row gets the no_group_manager icon whatever its role; when false, the icon
     * follows each member's role.
     */
    private boolean isAll;

    /**
     * Optional; with no listener set, an icon tap does nothing.
     */
    private RoomManagerItemOnClick roomManagerItemOnClick;

    public RoomManagerAdapter(Context context, List<MucRoomMember> mucRoomMembers, boolean isAll) {
        this.mContext = context;
        this.mucRoomMembers = mucRoomMembers;
        this.isAll = isAll;
    }

    /**
     * Swaps the list reference and redraws all rows at once; no per-item change is reported.
     */
    public void setData(List<MucRoomMember> mucRoomMembers) {
        this.mucRoomMembers = mucRoomMembers;
        notifyDataSetChanged();
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
        notifyDataSetChanged();
    }

    public List<MucRoomMember> getData() {
        return mucRoomMembers;
    }

    public void setRoomManagerItemOnClick(RoomManagerItemOnClick roomManagerItemOnClick) {
        this.roomManagerItemOnClick = roomManagerItemOnClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.room_manager_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MucRoomMember mucRoomMember = mucRoomMembers.get(position);
        // Queried once per bind. It is null when the current user has no stored record for this
        // member, which sends the name to the member nickname and skips the friend branch below.
        Friend friend = FriendDao.getInstance().getFriend(CoreManager.getInstance(mContext).getSelf().getUserId(), mucRoomMember.getUserId());

        if (mucRoomMember.isOnline()) {
            holder.time_tv.setText(mContext.getString(R.string.online));
            holder.time_tv.setTextColor(mContext.getResources().getColor(R.color._5E99D1));
        } else {
            // A time of zero or less counts as unknown, so the text is cleared rather than left
            // over from a recycled row.
            if (mucRoomMember.getLastLoginTime() > 0) {
                // Trace: if the own setting is 4, the hide description wins. Otherwise a friend
                // with status 2 gets getFriendTimeDesc unless that friend's setting is 4. Anyone
                // else is hidden when the member's setting is 4 or 2, or the own setting is 2. For
                // example, own 0, no friend and member 2 gives getFriendHideTimeDesc.
                PrivacySetting privacySettings = PrivacySettingHelper.getPrivacySettings(mContext);

                // The exact last login time is shown only when both own and member privacy settings allow it
                if (4 == privacySettings.getShowLastLoginTime()) {
                    holder.time_tv.setText(TimeUtils.getFriendHideTimeDesc(mContext, mucRoomMember.getLastLoginTime()));
                } else if (null != friend && friend.getStatus() == 2) {
                    if (4 != friend.getShowLastLoginTime()) {
                        holder.time_tv.setText(TimeUtils.getFriendTimeDesc(mContext, mucRoomMember.getLastLoginTime()));
                    } else {
                        holder.time_tv.setText(TimeUtils.getFriendHideTimeDesc(mContext, mucRoomMember.getLastLoginTime()));
                    }
                } else {
                    if (4 == mucRoomMember.getShowLastLoginTime() || 2 == mucRoomMember.getShowLastLoginTime()) {
                        holder.time_tv.setText(TimeUtils.getFriendHideTimeDesc(mContext, mucRoomMember.getLastLoginTime()));
                    } else if (2 == privacySettings.getShowLastLoginTime()) {
                        holder.time_tv.setText(TimeUtils.getFriendHideTimeDesc(mContext, mucRoomMember.getLastLoginTime()));
                    } else {
                        holder.time_tv.setText(TimeUtils.getFriendTimeDesc(mContext, mucRoomMember.getLastLoginTime()));
                    }
                }
            } else {
                holder.time_tv.setText("");
            }
            // Grey is applied to both the timed and the empty offline text, replacing the online
            // colour a recycled holder may still carry.
            holder.time_tv.setTextColor(mContext.getResources().getColor(R.color._999999));
        }

        AvatarHelper.getInstance().displayAvatarUrl(mucRoomMember.getNickName(), mucRoomMember.getUserId(), mucRoomMember.getThumbnailUrl(), holder.iv_head, true);
        if (null != friend) {
            // A non-empty remark name takes precedence over the friend's nickname.
            holder.user_name_tv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
        } else {
            holder.user_name_tv.setText(mucRoomMember.getNickName());
        }

        holder.iv_group_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so the index refers to the list as
                // it stood when this row was bound.
                if (roomManagerItemOnClick != null) roomManagerItemOnClick.onItemClick(position);
            }
        });

        // Every branch sets an image, so a recycled holder never keeps another member's icon. For
        // example, with isAll false, role 2 gives group_manager and any role other than 1 or 2
        // gives not_group_manager.
        if (!isAll) {
            if (mucRoomMember.getRole() == 1) {
                holder.iv_group_identity.setImageResource(R.mipmap.no_group_manager);
            } else if (mucRoomMember.getRole() == 2) {
                holder.iv_group_identity.setImageResource(R.mipmap.group_manager);
            } else {
                holder.iv_group_identity.setImageResource(R.mipmap.not_group_manager);
            }
        } else {
            holder.iv_group_identity.setImageResource(R.mipmap.no_group_manager);
        }

    }

    @Override
    public int getItemCount() {
        return mucRoomMembers.size();
    }

    /**
     * Resolves the child views once per inflated row, so later binds only set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_root_group;
        public ImageView iv_group_identity;
        public TextView user_name_tv;
        public CircleImageView iv_head;
        public TextView time_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            user_name_tv = itemView.findViewById(R.id.user_name_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            iv_group_identity = itemView.findViewById(R.id.iv_group_identity);
            iv_head = itemView.findViewById(R.id.iv_head);
            ll_root_group = itemView.findViewById(R.id.ll_root_group);
        }

    }

    /**
     * Receives only identity-icon taps, carrying the adapter position captured when the row was
     * bound.
     */
    public interface RoomManagerItemOnClick {
        void onItemClick(int position);
    }
}
