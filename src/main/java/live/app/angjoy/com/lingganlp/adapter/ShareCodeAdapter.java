/*
 * Lists banners as name-and-value rows for the SMSShareCode screen, and tapping a row passes that
 * banner's URL to the screen's setPresetText. setData supplies the screen, the banners and the
 * inflater, and must run before rows are drawn.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.model.Banner;
import live.app.angjoy.com.lingganlp.ui.SMSShareCode;

public class ShareCodeAdapter extends BaseAdapter {
    private SMSShareCode activity;
    /**
     * Starts as an empty list, but setData may replace it with null, which getCount treats as
     * empty.
     */
    private List<Banner> shareCodes = new LinkedList<>();
    static class ShareCodeHolder {
        RelativeLayout layout;
        TextView nameView;
        TextView phoneView;
    }

    public void setData(SMSShareCode activity,List<Banner> shareCodes) {
        this.shareCodes = shareCodes;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        if (shareCodes == null) {
            return 0;
        } else {
            return shareCodes.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private LayoutInflater inflater;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ShareCodeHolder holder;
        // Inflates a row only when the list has none to reuse, storing the found views in a holder
        // tagged on the row.
        if (view==null){
            holder = new ShareCodeHolder();
            view = inflater.inflate(R.layout.live_sms_sharecode_item,null);
            holder.layout=view.findViewById(R.id.click);
            holder.nameView=view.findViewById(R.id.name);
            holder.phoneView=view.findViewById(R.id.phone);
            view.setTag(holder);
        }else {
            holder = (ShareCodeHolder) view.getTag();
        }

        final Banner banner=shareCodes.get(i);

        holder.nameView.setText(banner.getName());
        // The phone field shows the banner's URL, the same value a tap sends to the screen.
        holder.phoneView.setText(banner.getUrl());
        // The listener is set on every bind, so a recycled row sends the value of the banner it
        // now shows, not the one it first held.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setPresetText(banner.getUrl());
            }
        });

        return view;
    }
}
