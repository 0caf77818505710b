/*
 * Supplies a RecyclerView with QuestionItemModel rows whose layout depends on listType. "my
 * question" uses compact item_fqa_center_my rows that open FaqQuestionDetail3Activity when tapped.
 * Every other value uses full item_fqa_center cards with author, labels, up to five attachment
 * thumbnails and course details, and "recommend" also shows a row with a similar button. Pressing
 * it marks that position in selectedMap, rebinds all rows and reports the pick through
 * FaqApi.recordSameQuestionLog. When the call fails or returns an unsuccessful response,
 * clearSimilar drops the mark and rebinds again.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<QuestionItemModel> items;
    private OnQuestionActionListener listener;
    /**
     * Keys are adapter positions marked as similar. While the map holds any key, every card's
     * similar button is disabled except at marked positions; when it is empty, all buttons are
     * enabled.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();
    /**
     * Stays null with the three-argument constructor, which puts the adapter in neither named
     * mode, so rows use the card layout without the similar row.
     */
    String listType = null;

    public interface OnQuestionActionListener {
        public void onQuestionClick(String questionId, int isFromRecommend);
    }

    public QuestionListAdapter(Context context, List<QuestionItemModel> items, OnQuestionActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public QuestionListAdapter(Context context, List<QuestionItemModel> items, String listType, OnQuestionActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.listType = listType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Fills a full card from the item, substituting a string resource for each missing user name,
     * date, title, content, course or answer count.
     */
    private void bindCommonItem(QuestionCardViewHolder holder, QuestionItemModel item, final int position) {

        if (isRecommendMode()) {
            holder.similarRow.setVisibility(View.VISIBLE);
        } else {
            holder.similarRow.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadImage(context, TextUtils.isEmpty(item.getUserAvatar()) ? "" : item.getUserAvatar(), R.mipmap.slp_ic_circle_default_avatar, holder.avatar);
        holder.username.setText(TextUtils.isEmpty(item.getUserName()) ? context.getResources().getString(R.string.slp_faq_center_default_username) : item.getUserName());
        // The grade code is first turned into a name through CodeDBManager. When that leaves the
        // text empty and a raw grade exists, the code is shown with a 级 suffix; for example, grade
        // "2019" becomes "2019级".
        holder.grade.setText(CodeDBManager.getManager().getNameByCode(item.getGrade()));
        if (holder.grade.getText().equals("") && !TextUtils.isEmpty(item.getGrade())) {
            holder.grade.setText(item.getGrade() + "级");
        }
        holder.date.setText(TextUtils.isEmpty(item.getCreateDate()) ? context.getResources().getString(R.string.slp_faq_center_default_create_time) : item.getCreateDate());
        // Only View.VISIBLE shows the label; INVISIBLE or any other value collapses it to GONE.
        holder.topLabel.setVisibility(item.getTopVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        holder.topLabel.setBackground(item.getTopBg());
        holder.qualityLabel.setVisibility(item.getQualityVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        holder.qualityLabel.setBackground(item.getQualityBg());
        holder.questionTitle.setText(TextUtils.isEmpty(item.getTitle()) ? context.getResources().getString(R.string.slp_faq_center_default_title) : item.getTitle());
        holder.content.setText(TextUtils.isEmpty(item.getContent()) ? context.getResources().getString(R.string.slp_faq_center_default_content) : item.getContent());
        holder.statusName.setText(item.getStatusName());
        holder.statusName.setBackground(item.getQuestionStatusButtonBackground());
        // Items with getIsFromRecommend above zero hide both the status name and, further down,
        // the answer count.
        holder.statusName.setVisibility(item.getIsFromRecommend() > 0 ? View.GONE : View.VISIBLE);
        if (item.getAttachments() != null && item.getAttachments().size() > 0) {
            holder.attachments.setVisibility(View.VISIBLE);
            // There are five fixed thumbnail slots, so attachments past the fifth get no
            // thumbnail, though openImagePreview still passes every URL to the preview.
            loadAttachment(item, holder.image1, 0);
            loadAttachment(item, holder.image2, 1);
            loadAttachment(item, holder.image3, 2);
            loadAttachment(item, holder.image4, 3);
            loadAttachment(item, holder.image5, 4);
        } else {
            holder.attachments.setVisibility(View.GONE);
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
            holder.image4.setVisibility(View.GONE);
            holder.image5.setVisibility(View.GONE);
        }
        holder.courseName.setText(TextUtils.isEmpty(item.getCourseName()) ? context.getResources().getString(R.string.slp_faq_center_default_course) : item.getCourseName());
        holder.answerCount.setVisibility(item.getIsFromRecommend() > 0 ? View.GONE : View.VISIBLE);
        holder.answerCount.setText(TextUtils.isEmpty(item.getAnswererCount()) ? context.getResources().getString(R.string.slp_faq_center_default_answer_count) : item.getAnswererCount());

        // Example: after the similar button at position 2 is pressed, position 2 shows the
        // confirmed text and is enabled, while every other card shows the plain text and is
        // disabled.
        if (selectedMap.size() > 0) {
            holder.similarButton.setEnabled(selectedMap.containsKey(position));
            holder.similarButton.setText(holder.similarButton.isEnabled() ? context.getString(R.string.slp_faq_recommend_question_similar_ok) : context.getString(R.string.slp_faq_recommend_question_similar));
        } else {
            holder.similarButton.setEnabled(true);
            holder.similarButton.setText(context.getString(R.string.slp_faq_recommend_question_similar));
        }

        holder.similarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark and the full refresh happen before the request, so the choice shows at
                // once; the item is read again from the list by the position captured at bind
                // time.
                selectedMap.put(position, true);
                notifyDataSetChanged();
                submitSimilar(items.get(position).getLogId(), items.get(position).getQuestionId());
            }
        });
        holder.container.setOnClickListener(v -> onItemClick(item, v));
    }

    /**
     * Fills thumbnail slot position from the item's attachments. Example: with two attachments,
     * slots 0 and 1 show images and slots 2 to 4 are hidden.
     */
    private void loadAttachment(QuestionItemModel item, ImageView child, final int position) {
        if (item.getAttachments().size() > position && item.getAttachments().get(position) != null) {
            child.setVisibility(View.VISIBLE);
            AttachmentModel model = item.getAttachments().get(position);
            ImageLoader.getInstance().loadImageWithError(context, TextUtils.isEmpty(model.getUrl()) ? "" : model.getUrl(), child, R.mipmap.slp_faq_ic_thumbnail_place_holder, R.mipmap.slp_faq_ic_thumbnail_error);
            child.setOnClickListener(v -> openImagePreview(item, position, v));
        } else {
            child.setVisibility(View.GONE);
            // A no-op listener replaces any earlier one, so a hidden recycled slot no longer opens
            // the previous item's preview.
            child.setOnClickListener(view -> {
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted. listType, fixed at construction, decides the holder class,
        // and onBindViewHolder casts on the same test, so the two always agree.
        if (isMyQuestionMode()) {
            return new MyQuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fqa_center_my, parent, false));
        } else if (isRecommendMode()) {
            return new QuestionCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fqa_center, parent, false));
        } else {
            return new QuestionCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fqa_center, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A null item returns before any view is touched, so the recycled row keeps its previous
        // content.
        final QuestionItemModel item = items.get(position);
        if (item == null) {
            return;
        }
        if (isMyQuestionMode()) {
            MyQuestionViewHolder questionHolder = (MyQuestionViewHolder) holder;
            questionHolder.title.setText(item.getTitle());
            questionHolder.state.setText(item.getStatusName());
            questionHolder.state.setBackground(item.getStatusViewBackgroundDrawable());
            // Text color follows the status; other statuses keep the color from an earlier bind.
            if ("resolved".equals(item.getStatus())) {
                questionHolder.state.setTextColor(Color.parseColor("#ff23b7e2"));
            } else if ("unresolved".equals(item.getStatus())) {
                questionHolder.state.setTextColor(Color.parseColor("#ffeb6856"));
            } else if ("waiting".equals(item.getStatus())) {
                questionHolder.state.setTextColor(Color.parseColor("#fff4bd52"));
            }
            questionHolder.state.setVisibility(item.getIsFromRecommend() > 0 ? View.GONE : View.VISIBLE);

            // Example: target range "all", answer count 3 and a create date give "all/3个回答/"
            // followed by that date; a null part is appended as the text "null".
            StringBuffer sb = new StringBuffer().append(item.getTargetRange()).append("/" + item.getAnswerCount() + "个回答/").append(item.getCreateDate());
            questionHolder.content.setText(sb);
            questionHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity here, so in this mode the adapter must be
                    // built with an Activity context.
                    FaqQuestionDetail3Activity.start((Activity) QuestionListAdapter.this.context, item.getQuestionId());
                }
            });
        } else {
            bindCommonItem((QuestionCardViewHolder) holder, item, position);
        }
    }

    public class QuestionCardViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView avatar;
        private TextView username;
        private TextView grade;
        private TextView date;
        private TextView topLabel;
        private TextView qualityLabel;
        private TextView questionTitle;
        private TextView content;
        private TextView statusName;
        private ImageView similarityIcon;
        private LinearLayout attachments;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private ImageView image5;
        private TextView courseName;
        private ImageView attachmentIcon;
        private TextView answerCount;
        private RelativeLayout similarRow;
        private TextView similarButton;

        public QuestionCardViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            avatar = view.findViewById(R.id.iv_avatar);
            username = view.findViewById(R.id.tv_username);
            grade = view.findViewById(R.id.tv_grade);
            date = view.findViewById(R.id.tv_date);
            topLabel = view.findViewById(R.id.tv_top);
            qualityLabel = view.findViewById(R.id.tv_quality);
            questionTitle = view.findViewById(R.id.tv_question_title);
            content = view.findViewById(R.id.tv_content);
            statusName = view.findViewById(R.id.tv_status_name);
            similarityIcon = view.findViewById(R.id.iv_similarity);
            attachments = view.findViewById(R.id.ll_attachments);
            image1 = view.findViewById(R.id.image1);
            image2 = view.findViewById(R.id.image2);
            image3 = view.findViewById(R.id.image3);
            image4 = view.findViewById(R.id.image4);
            image5 = view.findViewById(R.id.image5);
            courseName = view.findViewById(R.id.tv_course_name);
            attachmentIcon = view.findViewById(R.id.iv_attachment);
            answerCount = view.findViewById(R.id.tv_answer_count);
            similarRow = view.findViewById(R.id.rl_similar);
            similarButton = view.findViewById(R.id.tv_question_similar);
        }
    }

    public class MyQuestionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView title;
        private TextView state;
        private TextView content;

        public MyQuestionViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            title = view.findViewById(R.id.tv_title);
            state = view.findViewById(R.id.tv_state);
            content = view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Mode names are matched exactly and case-sensitively.
     */
    private boolean isMyQuestionMode() {
        return !TextUtils.isEmpty(listType) && TextUtils.equals(listType, "my question");
    }

    private boolean isRecommendMode() {
        return !TextUtils.isEmpty(listType) && TextUtils.equals(listType, "recommend");
    }

    private void onItemClick(QuestionItemModel item, View parent) {
        // Taps are dropped when no listener is set or the item has no question id.
        if (listener != null && !TextUtils.isEmpty(item.getQuestionId())) {
            listener.onQuestionClick(item.getQuestionId(), item.getIsFromRecommend());
        }
    }

    //打开附件
    private void openImagePreview(QuestionItemModel questionList, int position, View v) {
        // Collects every attachment URL in order into the "document" extra, and the tapped slot
        // index is sent as the "index" extra.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < questionList.getAttachments().size(); i++) {
            list.add(questionList.getAttachments().get(i).getUrl());
        }
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("document", list);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }

    /**
     * Sends the log id and, in the body map, the picked question id under similar_question_id. The
     * call runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
     * where clearSimilar's adapter refresh must run.
     */
    private void submitSimilar(long log_id, String question_id) {
        FaqApi apiService = ApiClient.create(FaqApi.class);
        Map<String, String> map = new HashMap<>();
        map.put("similar_question_id", question_id);
        apiService.recordSameQuestionLog(log_id, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                clearSimilar(question_id);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A successful response keeps the mark; the body is not read.
                if (!response.isSuccessful()) {
                    clearSimilar(question_id);
                }
            }
        });
    }

    /**
     * Removes the mark from every position whose question id matches, not only the one pressed,
     * then rebinds all rows. Once the map is empty, every similar button is enabled again.
     */
    private void clearSimilar(String question_id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            QuestionItemModel item = items.get(i);
            if (item != null && TextUtils.equals(item.getQuestionId(), question_id)) {
                selectedMap.remove(i);
            }
        }
        notifyDataSetChanged();
    }
}
