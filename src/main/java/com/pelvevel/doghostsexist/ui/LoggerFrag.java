/*
 * Lists MessageLog entries, each a direction and a text, and shows an empty-state view when there
 * are none. On every UpdateNotifier from the bus it takes a fresh snapshot and gives it to the
 * adapter, which draws a sent or received icon and label per row. hide and show toggle the view's
 * visibility and do nothing before the view exists.
 */
package com.pelvevel.doghostsexist.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bus.EventBus;

import com.pelvevel.doghostsexist.MessageLog;
import com.pelvevel.doghostsexist.R;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LoggerFrag extends Fragment {
    private ListView listView;
    private LogAdapter adapter;

    public void hide() {
        View v = getView();
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        View v = getView();
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onLogEvent(MessageLog.UpdateNotifier event) {
        // Replaces the adapter's list with a new snapshot instead of appending, then asks the list
        // to redraw. Unregistering in onDestroyView stops this from running once adapter is null.
        adapter.setEntries(MessageLog.INST.snapshot());
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_logger, container, false);
        listView = view.findViewById(android.R.id.list);
        adapter = new LogAdapter(getContext(), MessageLog.INST.snapshot());
        listView.setAdapter(adapter);
        View emptyView = view.findViewById(R.id.emptyText);
        listView.setEmptyView(emptyView);
        // Registered here and unregistered in onDestroyView, which also drops the view and adapter
        // references.
        EventBus.INST.getBus().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        adapter = null;
        EventBus.INST.getBus().unregister(this);
    }

    /**
     * Adapter over one snapshot list; a null list counts as zero rows.
     */
    private static class LogAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private ArrayList<Pair<MessageLog.Direction, String>> entries;

        public LogAdapter(Context context, ArrayList<Pair<MessageLog.Direction, String>> entries) {
            inflater = LayoutInflater.from(context);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries != null ? entries.size() : 0;
        }

        @Override
        public Pair<MessageLog.Direction, String> getItem(int position) {
            // Returns null only when the list is empty; ListView asks only for positions below
            // getCount.
            if (getCount() > 0) {
                return entries.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so stable ids are not used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and for sent and received entries their icon, label and
            // text are all overwritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.log_list_item, parent, false);
            }

            TextView type = convertView.findViewById(R.id.type);
            TextView data = convertView.findViewById(R.id.data);

            Pair<MessageLog.Direction, String> item = getItem(position);

            switch (item.first) {
                case SENT:
                    type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.send, 0, 0, 0);
                    type.setText(R.string.Sent);
                    break;
                case RECEIVED:
                    type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mailbox, 0, 0, 0);
                    type.setText(R.string.Received);
                    break;
            }

            data.setText(item.second);
            return convertView;
        }

        /**
         * Callers must follow this with notifyDataSetChanged for the list to redraw, as onLogEvent
         * does.
         */
        public void setEntries(ArrayList<Pair<MessageLog.Direction, String>> entries) {
            this.entries = entries;
        }
    }
}
