/*
 * Lists room members matching a search, colouring the first occurrence of the search key in each
 * display name and deciding per row whether to offer a delete icon. Whether the icon shows depends
 * on four things: the viewer role passed to the constructor, the all flag, the member's own role,
 * and whether the row is the current user. Each bind reads the current user's stored friend record
 * for the member to choose the display name and to choose between full and hidden last-login text.
 * Row taps and icon taps go to separate RoomSearchItemOnClick callbacks.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.sk.weichat.util.SkinUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.view.CircleImageView;

import java.util.List;

public class RoomSearchAdapter extends RecyclerView.Adapter<RoomSearchAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference and returned as-is by getData; getItemCount reads its size directly, so it
     * must not be null.
     */
    private List<MucRoomMember> mucRoomMembers;
    /**
     * Only changes the outcome for viewer role 2: when true, that viewer sees no delete icon on
     * any row.
     */
    private boolean isAll;

    public RoomSearchAdapter(Context context, List<MucRoomMember> mucRoomMembers, int role, boolean isAll) {
        this.mContext = context;
        this.mucRoomMembers = mucRoomMembers;
        this.role = role;
        this.isAll = isAll;
    }

    public void setData(List<MucRoomMember> mucRoomMembers) {
        this.mucRoomMembers = mucRoomMembers;
        notifyDataSetChanged();
    }

    /**
     * Optional; without it both row taps and icon taps are ignored.
     */
    private RoomSearchItemOnClick roomSearchItemOnClick;
    /**
     * Role of the viewing user, fixed at construction; only values 1 and 2 can ever reveal the
     * delete icon.
     */
    private int role;

    /**
     * Registers the single listener that receives both row taps and delete-icon taps.
     */
    public void setRoomManagerItemOnClick(RoomSearchItemOnClick roomSearchItemOnClick) {
        this.roomSearchItemOnClick = roomSearchItemOnClick;
    }

    public List<MucRoomMember> getData() {
        return mucRoomMembers;
    }

    /**
     * Starts empty, so highlight shows plain text until a key is set.
     */
    protected String searchKey = "";

    /**
     * Only stores the key with no redraw; it applies to rows bound afterward, such as after the
     * next setData.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.room_search_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MucRoomMember mucRoomMember = mucRoomMembers.get(position);
        // Queried once per bind; null when no stored friend record exists, which routes both the
        // name and the privacy check to the member's own fields.
        Friend friend = FriendDao.getInstance().getFriend(CoreManager.getInstance(mContext).getSelf().getUserId(), mucRoomMember.getUserId());

        if (mucRoomMember.isOnline()) {
            holder.time_tv.setText(mContext.getString(R.string.online));
            holder.time_tv.setTextColor(mContext.getResources().getColor(R.color._5E99D1));
        } else {
            // A time of zero or less counts as unknown and clears the text, so a recycled row does
            // not show another member's time.
            if (mucRoomMember.getLastLoginTime() > 0) {
                // Trace: own setting 4 always hides. Otherwise a friend with status 2 is shown in
                // full unless that friend's setting is 4. Others are hidden when the member's
                // setting is 4 or 2, or the own setting is 2. For example, own 0, no friend and
                // member 0 gives getFriendTimeDesc.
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
            // Grey covers both the timed and the empty offline text, overriding the online colour
            // a recycled holder may carry.
            holder.time_tv.setTextColor(mContext.getResources().getColor(R.color._999999));
        }

        AvatarHelper.getInstance().displayAvatarUrl(mucRoomMember.getNickName(), mucRoomMember.getUserId(), mucRoomMember.getThumbnailUrl(), holder.iv_head, true);
        // Falls back in order: non-empty remark name, then friend nickname, then the member's
        // nickname when there is no friend record.
        String userName = null != friend ? (TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName()) : mucRoomMember.getNickName();
        highlight(holder.user_name_tv, userName);

        // Traced cases: viewer role 1 sees the icon on every row but their own in both modes.
        // Viewer role 2 with isAll false sees it only on members whose role is neither 1 nor 2,
        // and with isAll true sees it nowhere. Any other viewer role never sees it.
        if (isAll) {
            if (role == 1) {        //1群主
                //群主本人不显示删除按钮
                if (CoreManager.getInstance(mContext).getSelf().getUserId().equals(mucRoomMember.getUserId())) {
                    holder.iv_group_identity.setVisibility(View.GONE);
                } else {
                    holder.iv_group_identity.setVisibility(View.VISIBLE);
                }
            } else {
                holder.iv_group_identity.setVisibility(View.GONE);
            }
        } else {
            if (role == 1) {        //1群主
                //群主本人不显示删除按钮
                if (CoreManager.getInstance(mContext).getSelf().getUserId().equals(mucRoomMember.getUserId())) {
                    holder.iv_group_identity.setVisibility(View.GONE);
                } else {
                    holder.iv_group_identity.setVisibility(View.VISIBLE);
                }
            } else if (role == 2) { //2管理员
                //群主和管理员不显示删除按钮
                if (mucRoomMember.getRole() != 1 && mucRoomMember.getRole() != 2) {
                    holder.iv_group_identity.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_group_identity.setVisibility(View.GONE);
                }
            } else {
                holder.iv_group_identity.setVisibility(View.GONE);
            }
        }
        // Listeners are reattached on every bind so they carry this row's position, even while the
        // icon is GONE.
        holder.iv_group_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roomSearchItemOnClick != null) roomSearchItemOnClick.onItemDeleteClick(position);
            }
        });

        holder.ll_root_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roomSearchItemOnClick != null) roomSearchItemOnClick.onItemClick(position);
            }
        });

    }

    /**
     * Matching uses indexOf, so it is case-sensitive and colours only the first hit. For example,
     * origin "Anna Ann" with key "Ann" colours characters 0 to 3 only. An empty key or no match
     * sets plain text, replacing any span left on a recycled view.
     */
    protected void highlight(TextView textView, String origin) {
        if (TextUtils.isEmpty(searchKey)) {
            textView.setText(origin);
            return;
        }
        int index = origin.indexOf(searchKey);
        if (index < 0) {
            textView.setText(origin);
            return;
        }
        Spannable spannable = new SpannableStringBuilder(origin);
        // The colour is the active skin's accent colour, read through the text view's own context.
        int color = SkinUtils.getSkin(textView.getContext()).getAccentColor();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at either
        // edge.
        spannable.setSpan(new ForegroundColorSpan(color), index, index + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    @Override
    public int getItemCount() {
        return mucRoomMembers.size();
    }

    /**
     * Resolves each row's child views once at inflation so binding only sets their contents.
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
     * onItemDeleteClick comes from the icon and onItemClick from the whole row; both receive the
     * position captured at bind time.
     */
    public interface RoomSearchItemOnClick {
        void onItemClick(int position);

        void onItemDeleteClick(int position);
    }
}
