/*
 * Binds a list of MsgEntity messages to the rows of an adapter-backed list, one my_msg_list_item
 * layout per entry. getView either takes a recycled row's ViewHolder from its tag, or inflates a
 * new row and lets xUtils fill the holder's annotated TextViews. It then copies the message fields
 * in, reformats the creation time, and shows the new-message sign only for unread messages.
 */
package cn.com.galrano.qinzhouparty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.entity.MsgEntity;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyMessageListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    Context context;
    /**
     * Holds only the holder of the row bound most recently; each getView call reassigns it before
     * using it.
     */
    ViewHolder viewHolder;
    List<MsgEntity> msgEntityList;

    int count = 0;

    /**
     * Keeps the caller's list itself, so getCount and getView read whatever the list holds at the
     * time they run.
     */
    public MyMessageListAdapter(Context context, List<MsgEntity> msgEntityList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.msgEntityList = msgEntityList;
    }

    @Override
    public int getCount() {
        return this.msgEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_msg_list_item, null);
            // xUtils fills each @ViewInject field of the holder with the child view of that id
            // found in the newly inflated row.
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.list_item_msg_id.setText(String.valueOf(msgEntityList.get(position).getMsgID()));
        viewHolder.list_item_send_name.setText(msgEntityList.get(position).getSendName());
        viewHolder.MessageTypeID.setText(String.valueOf(msgEntityList.get(position).getMessageTypeID()));
        viewHolder.list_item_content.setText(msgEntityList.get(position).getContent());
        if (msgEntityList.get(position).getCreateTime() != null) {
            // Expects a timestamp of at least 16 characters shaped yyyy-MM-ddTHH:mm…; cutting to
            // 16 drops the seconds, and splitting on T gives {yyyy-MM-dd, HH:mm}, which become the
            // two arguments of msg_time.
            String[] str = msgEntityList.get(position).getCreateTime().substring(0, 16).split("T");
            viewHolder.list_item_create_time.setText(context.getString(R.string.msg_time, str[0], str[1]));
        } else {
            // Clears the time explicitly, since a recycled row would otherwise still show the
            // previous message's time.
            viewHolder.list_item_create_time.setText("");
        }
        viewHolder.ReadStatus.setText(String.valueOf(msgEntityList.get(position).getReadStatus()));

        // A read status of 0 counts as unread; any other value hides the sign, and GONE also frees
        // its space in the row.
        if (msgEntityList.get(position).getReadStatus() == 0) {
            viewHolder.new_msg_sign.setVisibility(View.VISIBLE);
        } else {
            viewHolder.new_msg_sign.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.list_item_msg_id)
        TextView list_item_msg_id;
        @ViewInject(R.id.list_item_send_name)
        TextView list_item_send_name;
        @ViewInject(R.id.MessageTypeID)
        TextView MessageTypeID;
        @ViewInject(R.id.list_item_content)
        TextView list_item_content;
        @ViewInject(R.id.list_item_create_time)
        TextView list_item_create_time;
        @ViewInject(R.id.ReadStatus)
        TextView ReadStatus;
        @ViewInject(R.id.new_msg_sign)
        TextView new_msg_sign;
    }
}
