/*
 * Shows the answers to one question as list rows and handles each row's actions. For each row,
 * onBindViewHolder fills text, up to five image thumbnails, a voice clip and two nested resource
 * lists. It also sets the visibility and enabled state of every action from the current user, the
 * question's status and whether the question is deleted. Support votes and favorites go to the
 * server through Retrofit, and their callbacks change the answer model and call
 * notifyDataSetChanged so every row is rebound from it. Edit, delete and accept are passed to an
 * optional listener, and one MediaPlayer with one playing flag is shared by all rows.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.view.TextViewWithDrawable;

import com.netease.yunxin.kit.alog.ALog;
import com.wutong.imagesharelib.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {
    private Context context;
    /**
     * The question shared by every row; its status, asker id and deleted flag decide which actions
     * each answer row offers and enables.
     */
    private AnswerItemModel question;
    /**
     * Kept as the caller's list reference, so changes the caller makes appear after a notify call;
     * a null list gives zero rows.
     */
    private List<AcceptedAnswer> answers;
    protected OnAnswerActionListener listener;
    /**
     * One player for the whole adapter, so starting a clip in any row releases the clip that was
     * playing before.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Shared by all rows, so a tap on any row's play control while a clip plays counts as a pause.
     */
    private boolean isPlaying = false;


    public AnswerAdapter(Context context, AnswerItemModel question, List<AcceptedAnswer> answers) {
        this.context = context;
        this.question = question;
        this.answers = answers;
    }

    /**
     * Formats a clip length in milliseconds as minutes and two-digit seconds with backtick marks,
     * dropping leftover milliseconds; for example 75000 gives 75 seconds, 1 minute and 15 seconds,
     * so "1`15``". Zero or negative input returns "0:00" instead.
     */
    public static String formatDuration(int milliseconds) {
        if (milliseconds <= 0) {
            return "0:00";
        }
        int totalSeconds = milliseconds / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String secondsStr = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
        return String.valueOf(minutes) + "`" + secondsStr + "``";
    }

    private void onEdit(AcceptedAnswer answer, View view) {
        if (listener != null) listener.onEdit(answer);
    }

    private void onDelete(AcceptedAnswer answer, View view) {
        if (listener != null) listener.onDelete(answer);
    }


    /**
     * Passes the URL of every attachment, not just the tapped one, so the preview screen can page
     * through them starting at the tapped index.
     */
    private void openImagePreview(AcceptedAnswer answer, int index, View view) {
        ArrayList<String> imgList = new ArrayList<>();
        for (int i = 0; i < answer.getAttachments().size(); i++) {
            AttachmentBean attachment = answer.getAttachments().get(i);
            // A null attachment adds an empty string rather than being skipped, so list positions
            // still match the thumbnail slot indexes passed as index.
            imgList.add(attachment == null ? "" : attachment.getUrl());
        }
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("document", imgList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Fills one of the five thumbnail slots with the attachment at index. A missing or null entry
     * hides the slot, and a shown slot can only be tapped while the question is not deleted.
     */
    private void loadAttachment(AcceptedAnswer answer, ImageView attachmentImage, int index) {
        if (answer.getAttachments().size() > index && answer.getAttachments().get(index) != null) {
            attachmentImage.setVisibility(View.VISIBLE);
            AttachmentBean attachment = answer.getAttachments().get(index);
            String url = TextUtils.isEmpty(attachment.getUrl()) ? "" : attachment.getUrl();
            ImageLoader.getInstance()
                    .loadImage(context, url, attachmentImage, R.mipmap.slp_faq_ic_thumbnail_place_holder, R.mipmap.slp_faq_ic_thumbnail_error);
            attachmentImage.setEnabled(!question.isDel());
            attachmentImage.setOnClickListener(view -> openImagePreview(answer, index, view));
        } else {
            attachmentImage.setVisibility(View.GONE);
            // The empty listener replaces any handler left from a row this recycled view showed
            // earlier, so a hidden slot cannot open the wrong images.
            attachmentImage.setOnClickListener(view -> {
            });
        }
    }

    /**
     * type "1" casts a support vote and "0" withdraws it. Retrofit calls onResponse for any HTTP
     * reply, including error codes, so the local flag changes only for a successful reply. A
     * network failure leaves it unchanged. The support count itself is not changed here.
     */
    private void supportAnswer(AcceptedAnswer answer, String type) {
        // Only the type parameter is sent, and the answer id goes in the call itself.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        ApiClient
                .createApi(FaqApi.class)
                .voteAnswer(answer.getAnswer_id(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            answer.setIs_supported(type.equals("1") ? 1 : 0);
                            // Rebinding redraws the support icon and count color from the changed
                            // flag.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                    }
                });
    }

    /**
     * Sets the collection flag before the request as a pending state, then keeps or reverts it
     * from the server reply. On success it stores the returned text as the favorite id, which
     * undoCollectAnswer later sends to delete the favorite, and sets the is_collection flag that
     * the row's icon reads.
     */
    public void collectAnswer(View view, AcceptedAnswer answer) {
        answer.setCollection(true);
        // The application context is taken before the call so the Toasts in the callbacks do not
        // depend on the tapped view still being attached.
        Context appContext = view.getContext().getApplicationContext();
        ApiClient.create(GootsApi.class)
                .addFaqAnswerFavorite(answer.getAnswer_id())
                .enqueue(new Callback<FaqTextItem>() {

                    @Override
                    public void onResponse(Call<FaqTextItem> call, Response<FaqTextItem> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            FaqTextItem item = response.body();
                            answer.setFavorite_id(item.getText());
                            answer.setIs_collection(true);
                            Toast.makeText(appContext, R.string.slp_faq_answer_favorite_question_in_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            answer.setCollection(false);
                            Toast.makeText(appContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
                        }
                        // Rebinding after success or error re-enables the collection icon that the
                        // click handler disabled, and redraws it from is_collection.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<FaqTextItem> call, Throwable error) {
                        answer.setCollection(false);
                        Toast.makeText(appContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });

    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // Guards against a position beyond the current list size, for example when the list shrank
        // before this row was bound.
        if (position < answers.size()){
            AcceptedAnswer answer = answers.get(position);
            if (answer != null) {
                // Set every time because a recycled holder may have been hidden earlier by a null
                // answer.
                holder.rlQuestionInfo.setVisibility(View.VISIBLE);
                holder.userName.setText(TextUtils.isEmpty(answer.getAnswer_user_name()) ? "" : answer.getAnswer_user_name());
                // The edit and delete menu appears only when the question's status is not
                // "resolved", the signed-in user wrote this answer, the answer is not accepted and
                // the question is not deleted; in all other cases it is hidden.
                if (!TextUtils.equals(question.getStatus(), "resolved") && TextUtils.equals(AppPreferences.getInstance().getUserId(), answer.getAnswer_user())) {
                    if (answer.getIs_accepted() != 1 && !question.isDel()) {
                        holder.answerMenu.setVisibility(View.VISIBLE);
                        holder.editView.setOnClickListener(v -> onEdit(answer, v));

                        holder.editView.setVisibility(View.VISIBLE);
                        holder.deleteView.setOnClickListener(v -> onDelete(answer, v));
                    } else {
                        holder.answerMenu.setVisibility(View.GONE);
                    }
                } else {
                    holder.answerMenu.setVisibility(View.GONE);
                }
                // The create date string is parsed and then formatted again in the fixed
                // year-month-day hour-minute-second pattern, using the device locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createDate=formatter.format(DateUtils.parse(answer.getCreate_date()));
                holder.date.setText(TextUtils.isEmpty(createDate) ? "" : createDate);
                holder.school.setText(TextUtils.isEmpty(answer.getSchool_name()) ? "" : answer.getSchool_name());
                // The professional title is stored as a code and turned into a display name by the
                // code lookup.
                holder.teacherTitle.setText( CodeDBManager.getManager().getNameByCode(answer.getProfessional_title()) );

                // The suffix is appended to the teach years value, so a value of 5 shows "5年教龄".
                holder.teacherYear.setText(TextUtils.isEmpty(answer.getTeach_years() + "年教龄") ? "" : answer.getTeach_years()+"年教龄");

                // A non-empty commend content is shown on its own; otherwise the idea and the
                // content are joined with a blank line between them, so idea "A" and content "B"
                // show as "A", an empty line, then "B".
                String ansContent = "";
                if (!TextUtils.isEmpty(answer.getCommendContent())) {
                    ansContent = answer.getCommendContent();
                    holder.stepContent.setText(ansContent);
                } else {

                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(answer.getAnswer_idea())) {
                        sb.append(answer.getAnswer_idea()).append("\n").append("\n");
                    }
                    if (!TextUtils.isEmpty(answer.getContent())) {
                        sb.append(answer.getContent());
                    }
                    ansContent = sb.toString();
                    holder.stepContent.setText(TextUtils.isEmpty(ansContent) ? "" : ansContent);
                }

                // Five fixed slots take indexes 0 to 4; attachments past the fifth are not shown
                // as thumbnails, though the preview still receives all of them.
                if (answer.getAttachments() != null && answer.getAttachments().size() > 0) {
                    holder.attachmentsLayout.setVisibility(View.VISIBLE);
                    loadAttachment(answer, holder.image1, 0);
                    loadAttachment(answer, holder.image2, 1);
                    loadAttachment(answer, holder.image3, 2);
                    loadAttachment(answer, holder.image4, 3);
                    loadAttachment(answer, holder.image5, 4);
                } else {
                    // Each slot is hidden too, not only the container, so a recycled holder keeps
                    // no thumbnail from an earlier row.
                    holder.attachmentsLayout.setVisibility(View.GONE);
                    holder.image1.setVisibility(View.GONE);
                    holder.image2.setVisibility(View.GONE);
                    holder.image3.setVisibility(View.GONE);
                    holder.image4.setVisibility(View.GONE);
                    holder.image5.setVisibility(View.GONE);
                }


                if (answer.isIs_collection()){
                    //已收藏
                   holder.collectionIcon .setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
                }else {
                    //未收藏
                    holder.collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));

                }
                // Disabled for a deleted question; a successful or failed favorite request rebinds
                // and resets this.
                holder.collectionIcon.setEnabled(!question.isDel());

                holder.collectionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ALog.i("TAGgetFavorite_id","onClick: "+answer.isIs_collection());
                        ALog.i("TAGgetFavorite_id","onClick: "+answer.getAnswer_id());

                        // The icon is swapped before the request finishes and stays disabled
                        // until the response rebinds the row.
                        v.setEnabled(false);
                        // The branch reads the model's is_collection flag, which only changes in
                        // the request callbacks, so a second tap has nothing to act on until the
                        // rebind re-enables the icon.
                        if (answer.isIs_collection()){
                            //已收藏
                            holder.collectionIcon .setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
                            undoCollectAnswer(v,answer);
                        }else {
                            //未收藏
                            holder.collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
                            collectAnswer(v,answer);
                        }
                    }
                });


                // The count comes only from the model; a successful vote changes the supported
                // flag but not this number.
                holder.supportCount.setText(String.valueOf(answer.getSupport_count()));

                if (answer.getIs_supported() == 1) {
                    holder.supportIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_support));
                    holder.supportCount.setTextColor(Color.parseColor("#f5a63b"));
                } else {
                    holder.supportIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_un_support));
                    holder.supportCount.setTextColor(Color.parseColor("#969696"));
                }

                holder.supportIcon.setEnabled(!question.isDel());
                holder.supportIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the opposite of the current state: "0" withdraws a support the
                        // user already gave, "1" gives one.
                        String type=(answer.getIs_supported()==1)?"0":"1";
                        supportAnswer(answer,type);
                    }

                });

                holder.commentCount.setText(String.valueOf(answer.getComment_count()));
                holder.commentCount.setOnClickListener(view -> {

                });

                // The accept control appears only for the user who asked the question, and only
                // while the question status is not "resolved".
                holder.acceptIcon.setVisibility(!TextUtils.equals(AppPreferences.getInstance().getUserId(), question.getAsk_user_id()) || "resolved".equals(question.getQuestionStatus()) ? View.GONE : View.VISIBLE);
                // An accepted answer hides the accept control even for the asker, shows the
                // accepted badge and tints the row; other answers get a white row so a recycled
                // view loses any tint.
                if (answer.getIs_accepted() == 1) {
                    holder.acceptIcon.setVisibility(View.GONE);
                    holder.answerAcceptIcon.setVisibility(View.VISIBLE);

                    holder.rlQuestionInfo.setBackgroundColor(Color.parseColor("#19f59b42"));


                    // Sets the pressed image on the control that was just hidden, so the image
                    // only shows if a later bind makes it visible again.
                    holder.acceptIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept_pressed));


                } else {
                    holder.answerAcceptIcon.setVisibility(View.GONE);
                    holder.rlQuestionInfo.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.acceptIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept));

                }
                holder.acceptIcon.setEnabled(!question.isDel());
                holder.acceptIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read into a local so the null check and the call use the same listener
                        // even if setListener runs in between.
                        OnAnswerActionListener currentListener=listener;
                        if (currentListener != null) {
                            currentListener.onAccept(answer);

                        }
                    }
                });

                if (answer.getVoice_file()!=null){

                    holder.relativeVoice.setVisibility(View.VISIBLE);
                    // The voice file's size string is read as the clip length in milliseconds;
                    // Integer.parseInt throws NumberFormatException if it is not a whole number.
                    holder.timeText.setText(formatDuration(Integer.parseInt(answer.getVoice_file().getSize())));
                    holder.audioPlayLayout.setEnabled(!question.isDel());

                    holder. audioPlayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pausing uses the shared player, so it pauses whatever clip is
                            // playing, and only this row's icon goes back to the play image.
                            if (isPlaying) {
                                //播放状态点击暂停
                                isPlaying = false;
                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                                com.bumptech.glide.Glide.with(context).load(R.drawable.icon_slp_faq_audio_play).into(holder.audioPlayingIcon);
                            } else {
                                //暂停状态点击播放
                                isPlaying = true;
                                com.bumptech.glide.Glide.with(context).load(R.drawable.slp_faq_audio_playing_bg).into(holder.audioPlayingIcon);

                                // Play always builds a new player from the start of this row's
                                // clip, so play after a pause starts over rather than resuming.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setOnCompletionListener(mp -> {
                                    isPlaying = false;
                                    com.bumptech.glide.Glide.with(context).load(R.drawable.icon_slp_faq_audio_play).into(holder.audioPlayingIcon);
                                });
                                // Starts only if the flag is still set, so a pause tapped while
                                // the clip is still loading stops it from starting.
                                mediaPlayer.setOnPreparedListener(mp -> {
                                    if (isPlaying) {
                                        mp.start();
                                    }
                                });
                                try {
                                    mediaPlayer.setDataSource(answer.getVoice_file().getUrl());
                                    // prepareAsync() loads the source off the UI thread and
                                    // playback starts once it is ready.
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // If the data source cannot be set, the flag and icon go back
                                    // to the stopped state so the next tap tries again.
                                    isPlaying = false;
                                    com.bumptech.glide.Glide.with(context).load(R.drawable.icon_slp_faq_audio_play).into(holder.audioPlayingIcon);
                                }

                            }
                        }
                    });

                }


                else {
                    // Only the voice block is hidden here; the play click listener set by an
                    // earlier bind stays on the hidden view.
                    holder.relativeVoice.setVisibility(View.GONE);

                }

                // A new vertical layout manager and a new adapter are attached on every bind, so a
                // recycled nested list always shows this answer's resources.
                if (answer.getRecomendResources() != null && answer.getRecomendResources().size() != 0){
                    holder.recommendLayout.setVisibility(View.VISIBLE);
                    holder.recommendRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                    PackageCoverAdapter resourceAdapter = new PackageCoverAdapter(context,answer.getRecomendResources(),"Recommend");
                    holder.recommendRecycler.setAdapter(resourceAdapter);

                }else {
                    holder.recommendLayout.setVisibility(View.GONE);
                }

                // The expand list follows the same pattern as the recommend list, with its own
                // adapter type.
                if (answer.getExpandResources() != null && answer.getExpandResources().size() != 0){
                    holder.expandLayout.setVisibility(View.VISIBLE);
                    holder.expandRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                    AnswerResourceAdapter resourceAdapter = new AnswerResourceAdapter(context,answer.getExpandResources());
                    holder.expandRecycler.setAdapter(resourceAdapter);

                }else {
                    holder.expandLayout.setVisibility(View.GONE);
                }
            }

            else {
                // A null answer keeps its row position but shows no content.
                holder.rlQuestionInfo.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, as RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.slp_faq_question_detail_answer_item, parent, false);
        return  new AnswerViewHolder(view);
    }

    /**
     * Looks up every child view once when the holder is created, so onBindViewHolder only sets
     * values on the stored references.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlQuestionInfo;
        private RelativeLayout relativeVoice;
        private TextView userName, date;
        private LinearLayoutCompat
                answerMenu;
        private TextViewWithDrawable editView,deleteView;
        private TextView  school,grade, teacherTitle, teacherYear, ideaContent, stepContent;
        private LinearLayout attachmentsLayout,audioPlayLayout;
        private ImageView image1, image2, image3, image4, image5,audioPlayingIcon ;
        private TextView answerEditable;
        private ImageView  collectionIcon;
        private ImageView  supportIcon;
        private TextView supportCount;
        private TextView commentCount;
        private TextView topLabel, qualityLabel ,timeText ,selectText;
        private ImageView acceptIcon;
        private ImageView answerAcceptIcon;
        private LinearLayout recommendLayout;
        private RecyclerView recommendRecycler;
        private LinearLayout expandLayout;

        private RecyclerView expandRecycler;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            rlQuestionInfo = itemView.findViewById(R.id.rl_question_info);
            relativeVoice = itemView.findViewById(R.id.Relati_voice);
            ImageView userAvatar = itemView.findViewById(R.id.iv_avatar);
            userName = itemView.findViewById(R.id.tv_username);
            date = itemView.findViewById(R.id.tv_date);
            answerMenu = itemView.findViewById(R.id.ll_answer_menu);
            editView = itemView.findViewById(R.id.tv_edit);
            deleteView = itemView.findViewById(R.id.tv_delete);
            school  = itemView.findViewById(R.id.faq_question_school);
            grade = itemView.findViewById(R.id.tv_grade);
            teacherTitle = itemView.findViewById(R.id.tv_teacher_title);
            teacherYear = itemView.findViewById(R.id.tv_teacher_year);
            ideaContent = itemView.findViewById(R.id.tv_answer_idea_content);
            stepContent = itemView.findViewById(R.id.tv_answer_step_content);
            attachmentsLayout = itemView.findViewById(R.id.ll_attachments);
            audioPlayLayout = itemView.findViewById(R.id.slp_faq_audio_play_ll);
            image1 = itemView.findViewById(R.id.image1);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
            image4 = itemView.findViewById(R.id.image4);
            image5 = itemView.findViewById(R.id.image5);
            audioPlayingIcon = itemView.findViewById(R.id.slp_faq_audio_playing);
            answerEditable = itemView.findViewById(R.id.tv_answer_editable);
            collectionIcon = itemView.findViewById(R.id.tv_collection_xin);
            supportCount = itemView.findViewById(R.id.tv_support);
            supportIcon = itemView.findViewById(R.id.tv_support_img);
            commentCount = itemView.findViewById(R.id.tv_add_comment);
            topLabel = itemView.findViewById(R.id.tv_top);
            qualityLabel = itemView.findViewById(R.id.tv_quality);
            timeText = itemView.findViewById(R.id.slp_faq_tv_time);
            selectText = itemView.findViewById(R.id.tv_select_txt);
            acceptIcon = itemView.findViewById(R.id.iv_accept);
            answerAcceptIcon = itemView.findViewById(R.id.iv_answer_accept);
            recommendLayout = itemView.findViewById(R.id.line_recommend);
            recommendRecycler = itemView.findViewById(R.id.slp_faq_recomend_recycler_view_recommend);
            expandLayout = itemView.findViewById(R.id.line_else);
            expandRecycler = itemView.findViewById(R.id.slp_faq_expand_recycler_view_else);

        }


    }


    /**
     * May be set to null or left unset; edit, delete and accept taps then do nothing because each
     * use checks for null.
     */
    public void setListener(OnAnswerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row actions that the adapter does not perform itself; it only reports which answer was
     * tapped.
     */
    public interface OnAnswerActionListener {
        void onAccept(AcceptedAnswer answer);
        void onEdit(AcceptedAnswer answer);
        void onDelete(AcceptedAnswer answer);
    }


    /**
     * Reverse of collectAnswer: clears the collection flag before the request and sets it back if
     * the delete fails. It deletes by the stored favorite id, so the answer must already carry the
     * id from collectAnswer or from its loaded data.
     */
    public void undoCollectAnswer(View view, AcceptedAnswer answer) {
        answer.setCollection(false);
        Context appContext = view.getContext().getApplicationContext();
        ApiClient.create(GootsApi.class)
                .deleteFavorite(answer.getFavorite_id())
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // Only a successful reply clears is_collection, which is the flag the
                            // row's icon is redrawn from.
                            answer.setIs_collection(false);
                            Toast.makeText(appContext, R.string.slp_faq_answer_undofavorite_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            answer.setCollection(true);
                            Toast.makeText(appContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
                        }
                        // Rebinding re-enables the collection icon and sets its image from
                        // is_collection, which also undoes the early icon swap after an error.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        answer.setCollection(true);
                        Toast.makeText(appContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });
    }
}
