/*
 * Renders room members as rows with a marker for the current user, a role icon, online or
 * last-login text, an avatar and a display name. Each bind compares the member with the current
 * user and picks the role icon from the member's role and the all flag. It then reads the current
 * user's stored friend record for that member to choose the name and the privacy-filtered
 * last-login text. Row taps and long presses are forwarded to RoomSettingItemOnClick with the
 * bound position.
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

public class RoomSettingAdapter extends RecyclerView.Adapter<RoomSettingAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference and never copied; getItemCount reads its size directly, so it must not be
     * null.
     */
    private List<MucRoomMember> mucRoomMembers;
    /**
     * When true every row shows an icon, with role 1 getting group_lord_icon and all others
     * group_manager_icon; when false only roles 1 and 2 show one.
     */
    private boolean isAll;

    public RoomSettingAdapter(Context context, List<MucRoomMember> mucRoomMembers, boolean isAll) {
        this.mContext = context;
        this.mucRoomMembers = mucRoomMembers;
        this.isAll = isAll;
    }

    /**
     * Replaces the list reference and redraws every row, which also applies any flag stored
     * earlier by setIsAll.
     */
    public void setData(List<MucRoomMember> mucRoomMembers) {
        this.mucRoomMembers = mucRoomMembers;
        notifyDataSetChanged();
    }

    /**
     * Optional; with none set, taps and long presses only consume the event.
     */
    private RoomSettingItemOnClick roomSettingItemOnClick;

    public void setRoomSettingItemOnClick(RoomSettingItemOnClick roomSettingItemOnClick) {
        this.roomSettingItemOnClick = roomSettingItemOnClick;
    }

    /**
     * Only stores the flag and does not redraw; rows already on screen keep their icons until they
     * are bound again, for example after setData.
     */
    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.room_setting_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The member's user id must be non-null, since equals is called on it below.
        final MucRoomMember mucRoomMember = mucRoomMembers.get(position);

        // INVISIBLE keeps the marker's layout space on other members' rows, unlike GONE.
        if (mucRoomMember.getUserId().equals(CoreManager.getInstance(mContext).getSelf().getUserId())) {
            holder.iv_group_me.setVisibility(View.VISIBLE);
        } else {
            holder.iv_group_me.setVisibility(View.INVISIBLE);
        }

        // Visibility is set in every branch because holders are recycled. For example, a member
        // with role 3 has a hidden icon when isAll is false but shows group_manager_icon when it
        // is true.
        if (!isAll) {
            if (mucRoomMember.getRole() == 1) {
                holder.iv_group_identity.setVisibility(View.VISIBLE);
                holder.iv_group_identity.setImageResource(R.mipmap.group_lord_icon);
            } else if (mucRoomMember.getRole() == 2) {
                holder.iv_group_identity.setVisibility(View.VISIBLE);
                holder.iv_group_identity.setImageResource(R.mipmap.group_manager_icon);
            } else {
                holder.iv_group_identity.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mucRoomMember.getRole() == 1) {
                holder.iv_group_identity.setVisibility(View.VISIBLE);
                holder.iv_group_identity.setImageResource(R.mipmap.group_lord_icon);
            } else {
                holder.iv_group_identity.setVisibility(View.VISIBLE);
                holder.iv_group_identity.setImageResource(R.mipmap.group_manager_icon);
            }
        }
        // Queried once per bind; null when no stored friend record exists, which routes both the
        // name and the privacy check to the member's own fields.
        Friend friend = FriendDao.getInstance().getFriend(CoreManager.getInstance(mContext).getSelf().getUserId(), mucRoomMember.getUserId());

        if (mucRoomMember.isOnline()) {
            holder.time_tv.setText(mContext.getString(R.string.online));
            holder.time_tv.setTextColor(mContext.getResources().getColor(R.color._5E99D1));
        } else {
            // A time of zero or less is treated as unknown and clears the text, so no stale time
            // survives recycling.
            if (mucRoomMember.getLastLoginTime() > 0) {
                // Trace: own setting 4 always hides. Otherwise a friend with status 2 is shown in
                // full unless that friend's setting is 4. Others are hidden when the member's
                // setting is 4 or 2, or the own setting is 2. For example, own 2, no friend and
                // member 0 gives getFriendHideTimeDesc.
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
            // Grey covers both the timed and the empty offline text, replacing the online colour a
            // recycled holder may carry.
            holder.time_tv.setTextColor(mContext.getResources().getColor(R.color._999999));
        }

        AvatarHelper.getInstance().displayAvatarUrl(mucRoomMember.getNickName(), mucRoomMember.getUserId(), mucRoomMember.getThumbnailUrl(), holder.iv_head, true);

        // A non-empty remark name wins over the friend's nickname; with no friend record, the
        // member's nickname is used.
        if (null != friend) {
            holder.user_name_tv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
        } else {
            holder.user_name_tv.setText(mucRoomMember.getNickName());
        }

        // The whole row is the tap target, and the position reported is the one captured at this
        // bind.
        holder.ll_root_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roomSettingItemOnClick != null) roomSettingItemOnClick.onItemClick(position);
            }
        });

        // The long press is consumed, so no plain click follows onLongItemClick.
        holder.ll_root_group.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (roomSettingItemOnClick != null) roomSettingItemOnClick.onLongItemClick(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mucRoomMembers.size();
    }

    /**
     * Resolves the row's child views once at inflation, including the self marker that only this
     * adapter's layout has.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_root_group;
        public ImageView iv_group_identity;
        public ImageView iv_group_me;
        public TextView user_name_tv;
        public CircleImageView iv_head;
        public TextView time_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            user_name_tv = itemView.findViewById(R.id.user_name_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            iv_group_me = itemView.findViewById(R.id.iv_group_me);
            iv_group_identity = itemView.findViewById(R.id.iv_group_identity);
            iv_head = itemView.findViewById(R.id.iv_head);
            ll_root_group = itemView.findViewById(R.id.ll_root_group);
        }

    }

    /**
     * onItemClick comes from a plain tap and onLongItemClick from a long press on the same row;
     * both carry the bind-time position.
     */
    public interface RoomSettingItemOnClick {
        void onItemClick(int position);

        void onLongItemClick(int position);
    }
}
