/*
 * Shows answer-expansion resources as rows of titles and opens the matching viewer when a title is
 * tapped. onCreateViewHolder inflates a shared row layout, and the holder caches its cover image
 * and title views. onBindViewHolder hides the image, shows the title and attaches a click listener
 * that routes by asset type. Video and audio go to the micro course player, and documents go to
 * ImageViewbigActivity. The list passed to the constructor is stored as given, so its size sets
 * the row count.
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
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerExpandResouceResp;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AnswerResourceAdapter extends RecyclerView.Adapter<AnswerResourceAdapter.ResourceViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, which must be non-null because
     * getItemCount calls size on it.
     */
    private List<AnswerExpandResouceResp> answers = new ArrayList<>();
    /**
     * Used for inflation and navigation, and the document branch casts it to Activity, so it must
     * be an Activity there.
     */
    private Context context;

    public AnswerResourceAdapter(Context context, List<AnswerExpandResouceResp> answers) {
        this.context = context;
        this.answers = answers;
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;

        public ResourceViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.slp_faq_res_img);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull ResourceViewHolder holder, int position) {
        // Both views are set on every bind because rows are recycled, and this adapter never shows
        // the cover image.
        holder.coverImage.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.VISIBLE);
        AnswerExpandResouceResp answer = answers.get(position);
        // A null entry still takes a row, with no text and no click listener.
        if (answer != null) {
            holder.titleView.setText(answer.getSourceFileName());
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty field becomes "", so the navigator always receives non-null
                    // strings.
                    String resourceId = TextUtils.isEmpty(answer.getResource_id()) ? "" : answer.getResource_id();
                    String assetId = TextUtils.isEmpty(answer.getAssetId()) ? "" : answer.getAssetId();

                    String type = TextUtils.isEmpty(answer.getAssetType()) ? "" : answer.getAssetType();

                    String upload_origin = TextUtils.isEmpty(answer.getUpload_origin()) ? "" : answer.getUpload_origin();
                    // The match is exact and case-sensitive, so a type of "Video" or "" falls
                    // through both branches and the tap does nothing.
                    if (TextUtils.equals(type, "video") || TextUtils.equals(type, "audio")) {
                        // Origin is passed as "" here, while PackageCoverAdapter passes the item's
                        // own origin.
                        ActivityNavigator.openMicroCourseByAsset(context, resourceId, assetId, type, "", "faq",
                                new ResourcePlayRecordBody("app_faq_center_teacher"));
                    } else if(TextUtils.equals(type, "document")){

                        ImageViewbigActivity.start((Activity)context, resourceId, assetId, upload_origin);

                    }
                }
            });
        } else {
            holder.titleView.setText("");
            // Clearing the listener keeps a recycled row from still opening the previous entry's
            // resource.
            holder.titleView.setOnClickListener(null);
        }


    }

    @Override
    @NonNull
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.res_detail_item, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }
}
