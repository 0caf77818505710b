/*
 * Shows resource packages as cover images and opens the matching player or document viewer when a
 * cover is tapped. The type string given at construction decides, for every row, whether anything
 * is bound; only "Recommend" shows the cover and hides the title. Covers load through Glide, with
 * a loading drawable when a package has no cover. openResource turns the package's ids and origins
 * into non-null strings and routes video and audio to the micro course player and documents to
 * ImageViewbigActivity. Any other asset type does nothing.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.ResourcePackageBaseInfo;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;

import com.bumptech.glide.Glide;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PackageCoverAdapter extends RecyclerView.Adapter<PackageCoverAdapter.CoverViewHolder> {
    private List<ResourcePackageBaseInfo> items = new ArrayList<>();
    private Context context;
    /**
     * The field is compared with equals, so null or any other value leaves rows as inflated while
     * getItemCount still counts every item.
     */
    private String type;

    public PackageCoverAdapter(Context context, List<ResourcePackageBaseInfo> items,String type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;

        public CoverViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.slp_faq_res_img);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull CoverViewHolder holder, int position) {
        ALog.i("TAGCover", "onBindViewHolder: "+type);
        // Only the "Recommend" list shows covers; other types bind nothing
        if (type!=null&&type.equals("Recommend")){
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            // The click lambda captures this item, so each cover opens the package it was bound
            // with.
            ResourcePackageBaseInfo packageInfo = items.get(position);
        ALog.i("TAGgetCover", "onSuccess: "+packageInfo.getCover());
        // isEmpty is true for both null and "", so either case shows the loading drawable instead
        // of a request.
        if (TextUtils.isEmpty(packageInfo.getCover())) {
            Glide.with(context).load(R.drawable.slp_resource_loading).into(holder.coverImage);
        } else {
            Glide.with(context).load(packageInfo.getCover()).into(holder.coverImage);
        }
        holder.coverImage.setOnClickListener(view -> {
            openResource(packageInfo,view);
        });
        }


    }

    /**
     * The local type declared below is the asset type and shadows the field that holds the list
     * type.
     */
    private void openResource(ResourcePackageBaseInfo item,View v) {
        String resourceId = TextUtils.isEmpty(item.getId()) ? "" : item.getId();
        String assetId = TextUtils.isEmpty(item.getAsset_id()) ? "" : item.getAsset_id();

        String type = TextUtils.isEmpty(item.getAsset_type()) ? "" : item.getAsset_type();
        String origin = TextUtils.isEmpty(item.getOrigin()) ? "" : item.getOrigin();
        // upload_origin is used only by the document viewer, and origin only by the player.
        String upload_origin = TextUtils.isEmpty(item.getUpload_origin()) ? "" : item.getUpload_origin();
        if (TextUtils.equals(type, "video") || TextUtils.equals(type, "audio")) {
            // Unlike the answer adapter, the package's own origin is forwarded to the player here.
            ActivityNavigator.openMicroCourseByAsset(context, resourceId, assetId, type, origin, "faq",
                    new ResourcePlayRecordBody("app_faq_center_teacher"));
        } else if(TextUtils.equals(type, "document")){

            // This cast throws ClassCastException if the adapter was built with a non-Activity
            // context.
            ImageViewbigActivity.start((Activity)context, resourceId, assetId, upload_origin);

        }
    }

    @Override
    @NonNull
    public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.res_detail_item, parent, false);
        return new CoverViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // items must be non-null, because its size is read directly.
        return items.size();
    }
}
