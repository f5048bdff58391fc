/*
 * Adapter for the flow-app grid: FlowAppListData owns the rows, and this class turns each row's
 * state into one of three sections inside a single item view. The sections are a title bar, a
 * placeholder with an image and text, or an app cell with name, icon, progress and badges. The
 * update methods change the data first and then send the matching RecyclerView notification, so
 * the data and the views stay in agreement. Icons come through FlowHelper's image cache and are
 * applied only if the view still carries the same URL tag.
 */
package com.sysaren.linkme.app.flow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.widget.CircleLoadingView;

import java.util.ArrayList;

public class MoreRecyclerAdapter extends RecyclerView.Adapter<MoreRecyclerAdapter.ItemViewHolder> {
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Holds every row. Each position passed to this adapter is an index into it, and getItemCount
     * reads its totalCount.
     */
    private FlowAppListData appList;

    public MoreRecyclerAdapter(Context context) {
        this.context = context;
        appList = new FlowAppListData(context);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * One holder serves every row type: all sub-views are looked up once, and bindItemState
     * switches their visibility. The listener is captured when the holder is built, so a holder
     * created before setOnItemClickListener keeps the earlier listener, which may be null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleLoadingView icon;
        TextView appName;
        TextView titleText;
        View appView;
        View titleView;
        View noneLayout;
        ImageView noneImage;
        TextView noneInstallText;
        ImageView installIcon, downloadState;
        OnItemClickListener clickListener;
        public ItemViewHolder(View view, OnItemClickListener clickListener,int viewType) {
            super(view);
            icon = (CircleLoadingView) view.findViewById(R.id.iv_appicon);
            // Converts a 10 dp corner radius to pixels for the device density.
            icon.setCornerRadius(UiUtil.dip2px(context,10.0F));
            installIcon = (ImageView) view.findViewById(R.id.iv_install);
            downloadState = (ImageView) view.findViewById(R.id.iv_download_state);
            appName = (TextView) view.findViewById(R.id.tv_appname);
            titleText = (TextView) view.findViewById(R.id.tv_installapptittle);
            noneInstallText =(TextView) view.findViewById(R.id.tv_noneinstallapp);
            appView = view.findViewById(R.id.appview);
            titleView = view.findViewById(R.id.title_view);
            noneLayout = view.findViewById(R.id.layout_none);
            noneImage =(ImageView)view.findViewById(R.id.none_image);
            this.clickListener = clickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getPosition gives the holder's position at click time, which is the index that
                // the listener and getItem then use.
                clickListener.onItemClick(getPosition());
            }
        }
    }

    /**
     * An empty URL sets the default icon at once. Otherwise the caller must have tagged iconView
     * with info.appIcon first. Volley's ImageLoader may answer immediately with a cached bitmap or
     * null and later with the loaded one; a null bitmap leaves the current image in place.
     */
    private void loadIcon(final FlowAppInfoResponse.DownloadAppInfo info, final CircleLoadingView iconView) {
        // An empty icon URL shows the default icon instead of the one from a previous binding.
        if (StringUtil.isEmpty(info.appIcon)) {
            iconView.setImageResource(R.drawable.applist_defulticon);
            return;
        }
        FlowHelper.getStorageContract(context).getImageCacheManager().getImage(info.appIcon, new ImageLoader.ImageListener() {
            // A load error leaves whatever image the view already shows.
            public void onErrorResponse(VolleyError error) {
                // do nothing
            }

            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A recycled view may be rebound to another app before this load finishes.
                // Comparing the request URL with the current tag drops such stale responses.
                if( response.getRequestUrl().equals(iconView.getTag())) {
                    Bitmap bmp = response.getBitmap();
                    if( bmp != null ) {
                        iconView.setImageBitmap(bmp);
                    }
                }
            }
        });
    }

    private void bindName(ItemViewHolder holder, FlowAppInfoResponse.DownloadAppInfo info) {
        // An empty name clears the text left by a previous binding of a recycled holder.
        if (!StringUtil.isEmpty(info.appName)) {
            holder.appName.setText(info.appName);
        } else {
            holder.appName.setText("");
        }
    }

    /**
     * Chooses the section from info.state. Title, none and expect rows show only their own section
     * and never touch the app cell. Every other state shows the app cell and picks badges,
     * progress and icon by state. Each branch sets all three section visibilities because a holder
     * is recycled between row types.
     */
    private void bindItemState(ItemViewHolder holder, int position) {
        FlowAppInfoResponse.DownloadAppInfo info = getItem(position);
        if (info.state == ApkMgr.APKState.RECY_TITLE) {//已安装应用标题栏
            holder.titleText.setText(info.appName);
            holder.appView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.noneLayout.setVisibility(View.GONE);
        } else if (info.state == ApkMgr.APKState.RECY_NONE){ //没有安装的应用
            holder.appView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.noneLayout.setVisibility(View.VISIBLE);
            holder.noneInstallText.setText(info.appName);
            holder.noneImage.setImageResource(R.mipmap.app_icon_no);
        }else if (info.state == ApkMgr.APKState.RECY_EXPECT){//更多
            holder.appView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.noneLayout.setVisibility(View.VISIBLE);
            holder.noneInstallText.setText(info.appName);
            holder.noneImage.setImageResource(R.mipmap.app_icon_more);
        }else{
            holder.appView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            holder.noneLayout.setVisibility(View.GONE);
            bindName(holder, info);
            // Tagging before loadIcon lets its response check that this view still belongs to this
            // icon URL.
            holder.icon.setTag(info.appIcon);
            switch (info.state) {
                // The enable, success, existing, installed, end-add and default branches call
                // setPercent with -1 and 101. The branches showing the play or pause image pass
                // info.progress and 102.
                case ApkMgr.APKState.DOWNLOAD_ENABLE:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadState.setVisibility(View.GONE);
                    holder.icon.setPercent(-1, 101);
                    loadIcon(info,holder.icon);
                    break;
                // Stopped, paused and failed rows show the play image over the saved progress,
                // while started and changing rows show the pause image.
                case ApkMgr.APKState.DOWNLOAD_STOP:
                case ApkMgr.APKState.DOWNLOAD_PAUSE:
                case ApkMgr.APKState.DOWNLOAD_FAILED:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadState.setImageResource(R.drawable.ic_download_play);
                    holder.downloadState.setVisibility(View.VISIBLE);
                    holder.icon.setPercent(info.progress, 102);
                    loadIcon(info,holder.icon);
                    break;
                // Success and existing-package rows both show the install badge; the installed row
                // differs from them only by hiding that badge.
                case ApkMgr.APKState.DOWNLOAD_SUCCESS:
                    holder.installIcon.setVisibility(View.VISIBLE);
                    holder.downloadState.setVisibility(View.GONE);
                    holder.icon.setPercent(-1, 101);
                    loadIcon(info,holder.icon);
                    break;
                case ApkMgr.APKState.DOWNLOAD_PROCESS_CHANGE:
                case ApkMgr.APKState.DOWNLOAD_START:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadState.setImageResource(R.drawable.ic_download_pause);
                    holder.downloadState.setVisibility(View.VISIBLE);
                    holder.icon.setPercent(info.progress, 102);
                    loadIcon(info,holder.icon);
                    break;
                case ApkMgr.APKState.PACKAGE_EXIST:
                    holder.installIcon.setVisibility(View.VISIBLE);
                    holder.downloadState.setVisibility(View.GONE);
                    holder.icon.setPercent(-1, 101);
                    loadIcon(info,holder.icon);
                    break;
                case ApkMgr.APKState.PACKAGE_INSTALLED:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadState.setVisibility(View.GONE);
                    holder.icon.setPercent(-1, 101);
                    loadIcon(info,holder.icon);
                    break;
                case ApkMgr.APKState.END_ADD:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadState.setVisibility(View.GONE);
                    // State 10 replaces the app name with the "more flow apps" label and shows
                    // the "more" icon instead of loading one.
                    holder.appName.setText(context.getString(R.string.more_flow_app));
                    holder.icon.setImageResource(R.mipmap.app_icon_more);
                    holder.icon.setPercent(-1, 101);
                    break;
                // Any other state falls back to a plain app cell with no badge and no state image.
                default:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadState.setVisibility(View.GONE);
                    holder.icon.setPercent(-1, 101);
                    loadIcon(info,holder.icon);
            }
        }
    }

    public FlowAppInfoResponse.DownloadAppInfo getItem(int position) {
        return appList.getItem(position);
    }

    /**
     * Every row inflates the same layout whatever its type; bindItemState later picks the visible
     * section.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_flowapp_gridview, parent, false);
        return new ItemViewHolder(rootView, itemClickListener, viewType);
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        bindItemState(holder, position);
    }

    public void setInstalledApps(ArrayList<FlowAppInfoResponse.DownloadAppInfo> apps) {
        appList.setInstalledApps(apps);
        notifyDataSetChanged();
    }

    /**
     * Replaces the row at pos and redraws only that row. pos must be a valid index into the
     * current rows, for example one returned by positionOf.
     */
    public void updateItem(FlowAppInfoResponse.DownloadAppInfo appInfo, int pos) {
        appList.setItem(pos,appInfo);
        notifyItemChanged(pos);
    }

    /**
     * Follows the same steps as updateItem, kept as a separate entry point for progress updates.
     */
    public void updateItemProgress(FlowAppInfoResponse.DownloadAppInfo appInfo, int position) {
        appList.setItem(position,appInfo);
        notifyItemChanged(position);
    }

    public void setUninstalledApps(ArrayList<FlowAppInfoResponse.DownloadAppInfo> apps) {
        appList.setUninstalledApps(apps);
        notifyDataSetChanged();
    }

    /**
     * FlowAppListData.moveItem performs the move and reports the outcome: -1 means nothing moved,
     * -2 asks for a full refresh, and any other value is the new index. For example, from 3 with
     * realTo 7 animates the row from index 3 to index 7.
     */
    public void moveItem(FlowAppInfoResponse.DownloadAppInfo data, int from, int fromKind) {
        int realTo = appList.moveItem(data, from, fromKind);
        if (-1 == realTo) {
            // nothing was moved
        } else if (-2 == realTo) {
            notifyDataSetChanged();
        } else {
            // The animation runs from the caller's from to realTo.
            notifyItemMoved(from, realTo);

        }
    }

    /**
     * Maps a package name to its row through FlowAppListData; the activity's getPosition returns
     * this value.
     */
    public int positionOf(String pkg) {
        return appList.indexOfPackage(pkg);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return appList.totalCount();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
