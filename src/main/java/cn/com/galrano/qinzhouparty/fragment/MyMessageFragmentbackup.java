/*
 * Shows the user's messages, taken from the list held in StoreParam, as six-column ListView rows,
 * and opens MyMsgDetailActivity when a row is tapped. onViewCreated copies each MsgEntity into a
 * map with string keys and binds those maps through a SimpleAdapter. It then attaches a click
 * listener that reads the tapped row's text views back into a Bundle, so the detail screen
 * receives the text as it was displayed, not the entity itself.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.MyMsgDetailActivity;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.entity.MsgEntity;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_message)
public class MyMessageFragmentbackup extends BaseFragment{

    /**
     * One map per message, keyed by the same strings as the adapter's from-array; a value that is
     * null shows as blank text in its view.
     */
    private List<Map<String, Object>> data;
    private ProgressDialog m_pDialog;

    @ViewInject(R.id.list)
    ListView list;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        data = new ArrayList<>();
        // Read once when the view is created, and its values are copied into maps, so later
        // changes to the stored list do not show until the view is built again.
        List<MsgEntity> MsgEntityList =  StoreParam.getMsgEntityList();
        for (int i = 0; i < MsgEntityList.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("MsgID", MsgEntityList.get(i).getMsgID());
            map.put("SendName", MsgEntityList.get(i).getSendName() );
            map.put("MessageTypeID", MsgEntityList.get(i).getMessageTypeID() );
            map.put("Content", MsgEntityList.get(i).getContent() );
            // A null time becomes an empty string, so that row shows no time.
            if(MsgEntityList.get(i).getCreateTime() != null){
                // Takes the first 16 characters of a time shaped like yyyy-MM-ddTHH:mm:ss and
                // splits at T, giving yyyy-MM-dd and HH:mm; it requires at least 16 characters
                // with a T inside them.
                String[] str = MsgEntityList.get(i).getCreateTime().substring(0 ,16).split("T");
                // The date and the HH:mm part fill the two arguments of the msg_time format
                // string.
                map.put("CreateTime", getString(R.string.msg_time, str[0], str[1]));
            }else{
                map.put("CreateTime","");
            }
            map.put("ReadStatus", MsgEntityList.get(i).getReadStatus() );
            data.add(map);
        }

        // Binding is position-wise: the i-th key fills the i-th view id, so both arrays must keep
        // the same order and length.
        SimpleAdapter listAdapter = new SimpleAdapter(getContext(), data, R.layout.my_msg_list_item,
                new String[]{
                        "MsgID",
                        "SendName",
                        "MessageTypeID",
                        "Content",
                        "CreateTime",
                        "ReadStatus"
                },
                new int[]{
                        R.id.list_item_msg_id,
                        R.id.list_item_send_name,
                        R.id.MessageTypeID,
                        R.id.list_item_content,
                        R.id.list_item_create_time,
                        R.id.ReadStatus
        });

        list.setAdapter(listAdapter);
        // An empty list still gets an adapter; the toast only tells the user there is nothing to
        // show.
        if(data.size() == 0){
            ToastUtils.showShort(getContext(), getString(R.string.no_message));
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();

                // Values come from the row's views rather than from data, so they arrive as the
                // adapter rendered them.
                TextView MsgID_tv = (TextView)view.findViewById(R.id.list_item_msg_id);
                TextView SendName_tv = (TextView)view.findViewById(R.id.list_item_send_name);
                TextView CreateTime_tv = (TextView)view.findViewById(R.id.list_item_create_time);
                TextView Content_tv = (TextView)view.findViewById(R.id.list_item_content);

                // The MsgID view holds the id as text, which is parsed back to an int; that view
                // must therefore show a plain integer.
                bundle.putInt("MsgID", Integer.parseInt(MsgID_tv.getText().toString()));
                bundle.putString("SendName", SendName_tv.getText().toString());
                bundle.putString("CreateTime", CreateTime_tv.getText().toString());
                bundle.putString("Content", Content_tv.getText().toString());

                // CreateTime here is the formatted msg_time text, not the raw server time.
                IntentUtils.startActivityForBundle(getContext(), MyMsgDetailActivity.class, bundle);
            }
        });
    }
}
