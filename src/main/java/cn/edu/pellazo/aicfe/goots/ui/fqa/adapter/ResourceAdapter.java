/*
 * Lists FaqResource entries as rows with a thumbnail and a title. Tapping the thumbnail opens
 * video or audio through ActivityNavigator.openMicroCourseById, tagged "faq" with a play record
 * body, and opens documents with ImageViewbigActivity.start. Other types do nothing. A null entry
 * clears its row.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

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

import com.bumptech.glide.Glide;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqResource;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 推荐资源
 * */
public class ResourceAdapter extends  RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder>{

    /**
     * The reference is final, but the caller can still change the list's contents and must notify
     * after doing so.
     */
    private final List<FaqResource> resources;
    private Context context;

    public ResourceAdapter(Context context, List<FaqResource> resources) {

        this.resources = resources;
        this.context = context;

    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ResourceViewHolder holder, int position) {

        FaqResource resource = resources.get(position);
        if (resource != null) {
            holder.titleView.setText(resource.getName());
            // Glide ties the load to the adapter's context.
            Glide.with(context)
                    .load(resource.getThumbnail())
                    .into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // TextUtils.isEmpty is true for both null and "", so every string passed on
                    // below is non-null; the weight point is passed as it is.
                    String resourceId = TextUtils.isEmpty(resource.getResourceId())?"":resource.getResourceId();
                    String assetId = TextUtils.isEmpty(resource.getAssetId())?"":resource.getAssetId();
                    String type = TextUtils.isEmpty(resource.getType())?"":resource.getType();
                    String origin = TextUtils.isEmpty(resource.getOrigin())?"":resource.getOrigin();
                    String title = TextUtils.isEmpty(resource.getTitle())?"":resource.getTitle();
                    if (TextUtils.equals(type,"video") || TextUtils.equals(type,"audio")) {
                        ActivityNavigator.openMicroCourseById(context, resourceId, resource.getWeightPoint(), assetId, type, origin, "faq", new ResourcePlayRecordBody("app_faq_center_system"));
                    }else if (TextUtils.equals(type,"document")) {
                        // The cast requires the adapter's context to be an Activity whenever a
                        // document is tapped.
                        ImageViewbigActivity.start((Activity) context,resourceId,assetId,title);
                    }
                }
            });
        } else {
            // Clears every piece of state a recycled row may carry, including a pending Glide load
            // and the old click listener, so no earlier resource shows or can be opened.
            holder.titleView.setText("");
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setOnClickListener(null);
        }
    }

    @NonNull
    @NotNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.res_item, parent, false);
        return new ResourceViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleView;

        public ResourceViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.slp_faq_res_img);
            titleView = itemView.findViewById(R.id.tv_title);

        }
    }
}
