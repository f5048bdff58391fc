/*
 * Shows a list of apps with the traffic each one used. Each row has an icon, a label, a
 * used-traffic text and a progress bar filled to that app's share of the summed total. setItems
 * keeps the caller's list, sums its items into totalFlow, sorts the list in place by the items'
 * natural order and refreshes the list. getView reuses row views through a ViewHolder and resets
 * each row. It then looks up the icon and label, and animates the bar from empty to the row's
 * share. formatTotalFlow reads the same total.
 */
package com.sysaren.linkme.app.flow.uiflow.adapter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.ui.model.AppFlowListItem;
import com.sysaren.linkme.app.flow.util.FlowFormatter;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.widget.RoundedImageView;

import java.util.Collections;
import java.util.List;

public class AppFlowListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<AppFlowListItem> items;

    /**
     * Sum of getTotalFreeFlowLong over the current items, rebuilt on each setItems; the progress
     * percentages divide by it.
     */
    private float totalFlow;

    public AppFlowListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the previous items stay shown. The given list object is stored
     * and then sorted in place, so the caller sees the new order. The total is summed before
     * sorting, which does not change a sum.
     */
    public void setItems(List<AppFlowListItem> items){
        if(items != null){
            this.items = items;
            computeTotalFlow();
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    public String[] formatTotalFlow(){
        // The total is divided by 1024*1024 and formatted as MB with two decimals; for example
        // 3145728 becomes 3.0.
        float flow = totalFlow/(1024f*1024);
        return FlowFormatter.getInstance().formatFlow(flow, FlowFormatter.FlowUnit.MB, 2);
    }

    private void computeTotalFlow(){
        this.totalFlow = 0;
        for(AppFlowListItem item : items){
            this.totalFlow += item.getTotalFreeFlowLong();
        }
    }

    @Override
    public int getCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; the list view only asks for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.appflowlist_listview_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.usedFlowText = (TextView)convertView.findViewById(R.id.tv_used_flow);
            holder.appName = (TextView)convertView.findViewById(R.id.tv_appname);
            holder.appIcon = (RoundedImageView)convertView.findViewById(R.id.iv_appicon);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_app_used_flow);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();

        // A recycled row still holds the previous app's icon and texts, so they are cleared first;
        // if no icon is found, the default icon stays.
        holder.appIcon.setImageResource(R.drawable.applist_defulticon);
        holder.usedFlowText.setText("");
        holder.appName.setText("");

        AppFlowListItem item = items.get(position);


        Drawable drawable = AppUtil.getAppIconByPackageName(context,
                item.getPackageName());
        if (null != drawable) {
            holder.appIcon.setImageDrawable(drawable);
        }

        String appLabel = AppUtil.getAppNameByPackageName(
                context,item.getPackageName());
        // A label found through the package lookup is cached in prefs under the package name. When
        // a later lookup fails, the cached label is used, and the raw package name is the last
        // fallback.
        if (!TextUtils.isEmpty(appLabel)){
            holder.appName.setText(appLabel);
            FlowHelper.putPrefString(context, item.getPackageName(),appLabel);
        }else{
            appLabel = FlowHelper.getPrefString(context, item.getPackageName());
            if (!TextUtils.isEmpty(appLabel)) {
                holder.appName.setText(appLabel);
            } else {
                holder.appName.setText(item.getPackageName());
            }
        }

        holder.usedFlowText.setText(item.getTotalFreeFlow());
        // 设置进度条显示流量比例
        int percent = this.totalFlow == 0 ? 0 : (int) (item.getTotalFreeFlowLong()* holder.progressBar.getMax() / this.totalFlow);

        // The share is scaled to the bar's maximum and truncated, so with max 100 an app using 2
        // MB of 8 MB gets 25. A zero total gives 0 instead of dividing by zero.
        animateProgress(holder.progressBar,percent);

        return convertView;
    }

    /**
     * Each bar caches in its tag one AnimatorSet holding a single 0..100 animator, 500 ms,
     * accelerating. The set is built once per bar view and restarted on every bind.
     */
    private void animateProgress(ProgressBar progressBar, final int percent) {
        if (progressBar.getTag() == null) {
            AnimatorSet as = new AnimatorSet();
            final ValueAnimator ani = ValueAnimator.ofInt(0, 100);
            ani.setInterpolator(new AccelerateInterpolator());
            ani.setDuration(500);
            as.play(ani);
            progressBar.setTag(as);
        }
        final ProgressBar pb = progressBar;

        final AnimatorSet as = (AnimatorSet) progressBar.getTag();
        final ValueAnimator animator = (ValueAnimator) (as.getChildAnimations()
                .get(0));
        // Because the animator follows a recycled bar, listeners from the row it showed before are
        // removed. Otherwise an old target percent would also write to the bar.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (Integer) animation.getAnimatedValue();
                // The animator runs 0 to 100, taken as a percentage of the target; at 50 with
                // percent 40 the bar shows 20.
                int progress = step * percent / 100;
                pb.setProgress(progress);
            }
        });
        as.start();
    }

    /**
     * Stored as the row view's tag so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        RoundedImageView appIcon;
        TextView appName;
        TextView usedFlowText;
        ProgressBar progressBar;
    }
}
