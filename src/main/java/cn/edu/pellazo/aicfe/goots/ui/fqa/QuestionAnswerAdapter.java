/*
 * Renders the detail view of one FAQ question as a vertical list of answer sections. Each row is a
 * FaqQuestionDetailAnswer, and its type string picks one of five bind methods. onBindViewHolder
 * records the row position, hides every section container and then dispatches by type; the section
 * binders read that shared position to show a "next" link only on the final row. Support and
 * favorite taps send Retrofit requests that update the AcceptedAnswer model and rebind the list,
 * while edit, delete, accept and next taps go to an AnswerActionListener set through setListener.
 * All voice rows share one MediaPlayer and one playing flag, and releasePlayer frees that player.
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
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqQuestionDetailAnswer;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.view.TextViewWithDrawable;

import com.bumptech.glide.Glide;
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

/**
 * Every row uses the same layout and view holder; the type of each item decides which sections
 * become visible.
 */
public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.AnswerViewHolder> {
    /**
     * The caller's list, kept by reference; getItemCount treats null as empty, and each item's
     * type field selects its section.
     */
    private List<FaqQuestionDetailAnswer> answers;
    private Context context;
    /**
     * The question the answers belong to. Its deleted flag disables the favorite, support, accept,
     * thumbnail and audio controls, and its status and asker id decide whether the edit menu and
     * accept icon show.
     */
    private AnswerItemModel question;
    /**
     * One player for the whole adapter; a play tap on any voice row releases the previous instance
     * and replaces it, and releasePlayer sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True from a play tap until a pause tap, completion, a data-source error or releasePlayer;
     * the prepared listener starts playback only while it is still true.
     */
    private boolean isPlaying = false;
    /**
     * Position of the row being bound, written at the start of onBindViewHolder before any binder
     * runs; the section binders compare it with answers.size()-1, so they rely on being called
     * from there.
     */
    private int position;
    /**
     * May be null; every forwarding method checks it first, so those taps do nothing until
     * setListener is called.
     */
    protected AnswerActionListener listener;


    /**
     * Row actions the adapter does not handle itself: it sends no request for edit, delete, accept
     * or next and passes them to the implementer.
     */
    public interface AnswerActionListener {
        //修改
        void onEdit(AcceptedAnswer answer);
        //删除
        void onDelete(AcceptedAnswer answer);
        /**
         * Fired by the accept icon, which shows only to the asker of a question not marked
         * resolved and is hidden on an answer already accepted.
         */
        void onAccept(AcceptedAnswer answer);
        /**
         * Fired by the next link of the idea, tip and resource sections alike, with no argument
         * telling which section was tapped.
         */
        void onNextClick();

    }

    /**
     * Stores the references as given; after the caller changes the list, a notify call is needed
     * for rows to rebind.
     */
    public QuestionAnswerAdapter(Context context, AnswerItemModel question, List<FaqQuestionDetailAnswer> answers) {
        this.context = context;
        this.question = question;
        this.answers = answers;
    }

    /**
     * Holds every view of the shared row layout, looked up once when the row is inflated; the same
     * holder is then recycled among rows of different types.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout answerLayout;
        private RelativeLayout voiceLayout;
        private ImageView avatarImage;
        private TextView  usernameText, dateText,editableText, schoolText, gradeText, teacherTitleText, teacherYearText, ideaText, stepText, supportCountText,addCommentText,
                topText,qualityText,audioDurationText,selectText   ,titleText,tipsText,nextText;
        private TextViewWithDrawable editText, deleteText;
        private LinearLayoutCompat menuLayout,stepLayout;

        private ImageView attachmentImage1, attachmentImage2, attachmentImage3, attachmentImage4, attachmentImage5,audioPlayingImage,acceptImage,supportImage;

        private LinearLayout attachmentsLayout, audioPlayLayout,recommendLayout,elseLayout,baseInfoLayout, titleLayout, resourceLayout;
        private View spaceLine;
        private RecyclerView  recommendRecycler,expandRecycler;

        private ImageView favoriteImage;


        public AnswerViewHolder(View view) {
            super(view);
            answerLayout = view.findViewById(R.id.ll_answer);
            voiceLayout = view.findViewById(R.id.Relati_voice);
            avatarImage = view.findViewById(R.id.iv_avatar);
            usernameText = view.findViewById(R.id.tv_username);
            dateText = view.findViewById(R.id.tv_date);
            menuLayout = view.findViewById(R.id.ll_answer_menu);
            editText = view.findViewById(R.id.tv_edit);
            deleteText = view.findViewById(R.id.tv_delete);
            schoolText = view.findViewById(R.id.faq_question_school);
            gradeText = view.findViewById(R.id.tv_grade);
            teacherTitleText = view.findViewById(R.id.tv_teacher_title);
            teacherYearText = view.findViewById(R.id.tv_teacher_year);
            ideaText = view.findViewById(R.id.tv_answer_idea_content);
            stepText = view.findViewById(R.id.tv_answer_step_content);
            attachmentsLayout = view.findViewById(R.id.ll_attachments);
            audioPlayLayout = view.findViewById(R.id.slp_faq_audio_play_ll);
            attachmentImage1 = view.findViewById(R.id.image1);
            attachmentImage2 = view.findViewById(R.id.image2);
            attachmentImage3 = view.findViewById(R.id.image3);
            attachmentImage4 = view.findViewById(R.id.image4);
            attachmentImage5 = view.findViewById(R.id.image5);
            audioPlayingImage = view.findViewById(R.id.slp_faq_audio_playing);
            editableText = view.findViewById(R.id.tv_answer_editable);
            favoriteImage = view.findViewById(R.id.tv_collection_xin);
            supportCountText = view.findViewById(R.id.tv_support);
            supportImage = view.findViewById(R.id.tv_support_img);
            addCommentText = view.findViewById(R.id.tv_add_comment);
            topText = view.findViewById(R.id.tv_top);
            qualityText = view.findViewById(R.id.tv_quality);
            audioDurationText = view.findViewById(R.id.slp_faq_tv_time);
            selectText = view.findViewById(R.id.tv_select_txt);
            acceptImage = view.findViewById(R.id.iv_accept);
            recommendLayout = view.findViewById(R.id.line_recommend);
            recommendRecycler = view.findViewById(R.id.slp_faq_recomend_recycler_view_recommend);
            elseLayout = view.findViewById(R.id.line_else);
            expandRecycler = view.findViewById(R.id.slp_faq_expand_recycler_view_else);
            baseInfoLayout = view.findViewById(R.id.ll_base_info);
            spaceLine = view.findViewById(R.id.space_line);
            titleLayout = view.findViewById(R.id.ll_title);
            titleText = view.findViewById(R.id.tv_title);
            resourceLayout = view.findViewById(R.id.ll_resource);
            tipsText = view.findViewById(R.id.tv_answer_tips);
            stepLayout = view.findViewById(R.id.ll_answer_step);
            nextText = view.findViewById(R.id.tv_next);
        }
    }

    /**
     * Resets the section containers to GONE so a recycled holder shows only the sections the next
     * binder turns on; views inside those sections, such as the menu, voice and attachment views,
     * are set by the binders themselves.
     */
    private void hideAllViews(final AnswerViewHolder viewHolder){
        viewHolder.spaceLine.setVisibility(View.GONE);
        viewHolder.titleLayout.setVisibility(View.GONE);
        viewHolder.baseInfoLayout.setVisibility(View.GONE);
        viewHolder.resourceLayout.setVisibility(View.GONE);
        viewHolder.ideaText.setVisibility(View.GONE);
        viewHolder.tipsText.setVisibility(View.GONE);
        viewHolder.stepLayout.setVisibility(View.GONE);
        viewHolder.nextText.setVisibility(View.GONE);
    }


    /**
     * Fills one of the five thumbnail slots from the attachment at index, or hides the slot when
     * the list is shorter or that entry is null; the caller has already checked that the
     * attachment list is not null.
     */
    private void bindAttachmentImage(AcceptedAnswer answer,ImageView imageView, final int index) {
        // Example: with three attachments, the slots for index 0, 1 and 2 load images and the
        // slots for 3 and 4 are hidden.
        if ( answer.getAttachments().size() > index && answer.getAttachments().get(index) != null) {
            imageView.setVisibility(View.VISIBLE);
            final AttachmentBean thumbnail = answer.getAttachments().get(index);
            // A null or empty URL is passed on as the empty string.
            ImageLoader.getInstance().loadImage(context,
                    TextUtils.isEmpty(thumbnail.getUrl()) ? "" : thumbnail.getUrl(),
                    imageView,
                    R.mipmap.slp_faq_ic_thumbnail_place_holder,
                    R.mipmap.slp_faq_ic_thumbnail_error);
            // Thumbnails of a deleted question stay visible but disabled, so tapping them does not
            // open the viewer.
            imageView.setEnabled(!question.isDel());
            imageView.setOnClickListener(v -> {
                openImageViewer(answer,index, v);
            });
        } else {
            imageView.setVisibility(View.GONE);
            imageView.setOnClickListener(v -> {
                //空方法, 覆盖之前的监听器
            });
        }
    }


    /**
     * `type` "1" records a support and "0" withdraws it. A successful response sets
     * `is_supported` from `type` and rebinds the whole list. An error status or a transport
     * failure changes nothing. The support count is not adjusted locally.
     */
    private void updateSupport(AcceptedAnswer answer,String type){
         Map<String, String> map = new HashMap<>();
         map.put("type", type);
         // The callback updates the same AcceptedAnswer object held in the list, so the rebind
         // after success redraws the icon and count colour from is_supported.
         ApiClient.createFaqService(FaqApi.class).voteAnswer(answer.getAnswer_id(), map).enqueue(new Callback<ResponseBody>() {
             @Override
             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                 if (response.isSuccessful()) {
                     answer.setIs_supported(type.equals("1")?1:0);
                     notifyDataSetChanged();
                 }
             }

             @Override
             public void onFailure(Call<ResponseBody> call, Throwable throwable) {

             }
         });
     }

     /**
      * Turns a length in milliseconds into minutes and seconds joined by backtick marks; zero or
      * negative input returns "0:00" instead. Example: 65000 gives min 1 and sec 5, so the result
      * is 1`05``; 600000 gives 10`00``.
      */
     public static String formatDuration(int duration) {
           if (duration <= 0) {
                 return "0:00";
             }
        // Integer division drops any part of a second, so 59999 ms counts as 59 seconds and
        // becomes 0`59``.
        int min = (duration / 1000)/60;
        int sec = (duration / 1000) % 60;
        String minStr=min+"";
        if (sec<10){//如果秒数小于10，拼装字符串的时候前面拼上0
            return minStr + "`0" + sec + "``";
        }else {
            return minStr + "`" + sec + "``";
        }
     }




    /**
     * Binds the header section about the answer's author: name, date, school and role line, edit
     * menu, favorite, support, comment count and accept icon. A null answer leaves every section
     * hidden.
     */
    private void bindAnswerItem(final AnswerViewHolder viewHolder,final AcceptedAnswer answer){

        if(answer!=null){
            viewHolder.baseInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.usernameText.setText(TextUtils.isEmpty(answer.getAnswer_user_name()) ? "" : answer.getAnswer_user_name());

            // 回答操作按钮区域: 登录用户本人的回答, 且问题未标记已解答、未删除、回答未被采纳时, 显示修改、删除入口
            if (TextUtils.equals(question.getStatus(), "resolved") || !TextUtils.equals(AppPreferences.getInstance().getUserId(), answer.getAnswer_user())) {
                viewHolder.menuLayout.setVisibility(View.GONE);
            } else  {
                if (answer.getIs_accepted() == 1 || question.isDel()) {
                    viewHolder.menuLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.menuLayout.setVisibility(View.VISIBLE);
                    viewHolder.editText.setOnClickListener((o) -> {
                        onEditClick(answer, viewHolder.editText);
                    });
                    viewHolder.editText.setVisibility(View.VISIBLE);
                    viewHolder.deleteText.setOnClickListener((o) -> {
                        onDeleteClick(answer, viewHolder.deleteText);
                    });
                }
            }
            // create_date is parsed by DateUtils and printed with the device locale in the fixed
            // yyyy-MM-dd HH:mm:ss pattern.
            String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(DateUtils.parse(answer.getCreate_date()));
            viewHolder.dateText.setText(TextUtils.isEmpty(formatDate) ? "" : formatDate);
            // Builds one line from the school name, then either the teacher title, years and the
            // 年教龄 suffix, or the grade and 学生; each piece ends with a space. Example: a teacher
            // with school S, title code T and 8 years gives "S <name for T> 8年教龄 ".
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(answer.getSchool_name() )) {
                stringBuilder.append(answer.getSchool_name());
                stringBuilder.append(" ");
            }
            if (answer.isTeacher()) {
                stringBuilder.append(CodeDBManager.getManager().getNameByCode(answer.getProfessional_title()));
                stringBuilder.append(" ");
                stringBuilder.append(answer.getTeach_years());
                stringBuilder.append("年教龄 ");
            } else if (answer.isStudent()){
                if (!TextUtils.isEmpty(answer.getGrade())) {
                    stringBuilder.append(CodeDBManager.getManager().getNameByCode(answer.getGrade()));
                    stringBuilder.append(" ");
                }
                stringBuilder.append("学生 ");
            }
            // Stays empty when there is no school name and the author is neither teacher nor
            // student.
            viewHolder.schoolText.setText(!TextUtils.isEmpty(stringBuilder.toString()) ? stringBuilder.toString() : "");
            if (answer.isIs_collection()){
                viewHolder.favoriteImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
            }else {
                viewHolder.favoriteImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
            }
            viewHolder.favoriteImage.setEnabled(!question.isDel());
            viewHolder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ALog.i("TAGgetFavorite_id","onClick: "  + answer.isIs_collection());
                    ALog.i("TAGgetFavorite_id","onClick: " + answer.getAnswer_id());
                    // The heart icon is switched before the request returns. The callbacks in
                    // `cancelFavorite` and `addFavorite` change model fields and toasts, and on
                    // failure they rebind the list so the icon matches the model again.
                    if (answer.isIs_collection()){
                        viewHolder.favoriteImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
                        //已收藏，取消收藏
                        cancelFavorite( view,answer);
                    }else {
                        //收藏
                        viewHolder.favoriteImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
                        addFavorite(view,answer);
                    }
                }
            });
            viewHolder.supportCountText.setText(String.valueOf(answer.getSupport_count()));
            // Icon and text colour follow is_supported: 1 gives the selected support icon and the
            // highlight colour, and any other value gives the unselected icon and the plain
            // colour.
            if (answer.getIs_supported() == 1){
                viewHolder.supportImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_support));
                viewHolder.supportCountText.setTextColor(Color.parseColor("#f5a63b"));
            }else {
                viewHolder.supportImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_un_support));
                viewHolder.supportCountText.setTextColor(Color.parseColor("#969696"));
            }
            viewHolder.supportImage.setEnabled(!question.isDel());
            viewHolder.supportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the state: a supported answer sends "0" to withdraw, and any other
                    // value sends "1".
                    String type = answer.getIs_supported() == 1 ? "0" : "1";
                    updateSupport(answer, type);
                }
            });
            viewHolder.addCommentText.setText(String.valueOf(answer.getComment_count()));

            viewHolder.addCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // 采纳操作按钮区域: 登录用户为问题提问者时, 且问题未标记已解答; 已采纳的回答应隐藏按钮
            viewHolder.acceptImage.setVisibility((!TextUtils.equals(AppPreferences.getInstance().getUserId(), question.getAsk_user_id())||"resolved".equals(question.getQuestionStatus())) ? View.GONE : View.VISIBLE);

            // Runs after the asker check, so an accepted answer hides the accept icon even for the
            // asker, and its row gets the tinted background; other rows reset to the plain
            // background, which a recycled holder needs.
            if (answer.getIs_accepted() == 1){
                viewHolder.acceptImage.setVisibility(View.GONE);
                viewHolder.answerLayout.setBackgroundColor(Color.parseColor("#19f59b42"));
                viewHolder.acceptImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept_pressed));
            }else {
                viewHolder.answerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.acceptImage.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept));
            }
            // Disabled for a deleted question, so the listener below does not fire there.
            viewHolder.acceptImage.setEnabled(!question.isDel());
            viewHolder.acceptImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAccept(answer);
                    }
                }
            });

        }else {
            hideAllViews(viewHolder);
        }
    }



    /**
     * Binds a tip section: a title made of the item name plus a colon, the heuristic suggestion
     * text, and, on the final row, a next link when nextType is set. An empty name or suggestion
     * clears the text, so a recycled holder shows nothing from an earlier row.
     */
    private void bindSuggestionItem(final AnswerViewHolder viewHolder,final FaqQuestionDetailAnswer suggestion){
        if (suggestion!= null && suggestion.getAnswer() != null){
            viewHolder.spaceLine.setVisibility(View.VISIBLE);
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(suggestion.getName())){
                viewHolder.titleText.setText(suggestion.getName() + "：");
            } else {
                viewHolder.titleText.setText("");
            }
            AcceptedAnswer acceptedAnswer = suggestion.getAnswer();
            viewHolder.tipsText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(acceptedAnswer.getHeuristic_suggestion())){
                viewHolder.tipsText.setText(acceptedAnswer.getHeuristic_suggestion());
            } else {
                viewHolder.tipsText.setText("");
            }
            // Both checks must hold: nextType is non-empty and this row is the last in answers.
            // The label is 点击查看 followed by getNameByType for nextType; otherwise nextText stays
            // GONE from hideAllViews.
            if (!TextUtils.isEmpty(suggestion.getNextType()) && position == answers.size()-1){
                viewHolder.nextText.setVisibility(View.VISIBLE);
                viewHolder.nextText.setText("点击查看"+suggestion.getNameByType(suggestion.getNextType()));
                viewHolder.nextText.setOnClickListener(this::onSuggestionNextClick);
            }

        }else {
            hideAllViews(viewHolder);
        }
    }

    /**
     * Binds the idea section from answer_idea, titled by the item name; the same last-row rule
     * decides whether the next link shows.
     */
    private void bindIdeaItem(final AnswerViewHolder viewHolder,final FaqQuestionDetailAnswer idea){
        if (idea!= null && idea.getAnswer() != null){
            viewHolder.spaceLine.setVisibility(View.VISIBLE);
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(idea.getName())){
                viewHolder.titleText.setText(idea.getName() + "：");
            }
            AcceptedAnswer acceptedAnswer = idea.getAnswer();
            viewHolder.ideaText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(idea.getAnswer().getAnswer_idea())){
                viewHolder.ideaText.setText(acceptedAnswer.getAnswer_idea());
            }
            if (!TextUtils.isEmpty(idea.getNextType()) && position == answers.size()-1){
                viewHolder.nextText.setVisibility(View.VISIBLE);
                viewHolder.nextText.setText("点击查看"+idea.getNameByType(idea.getNextType()));
                viewHolder.nextText.setOnClickListener(this::onIdeaNextClick);
            }

        }else {
            hideAllViews(viewHolder);
        }
    }

    /**
     * Binds the resource section with two nested lists, recommended and expanded resources; each
     * list shows only when it is non-null and non-empty.
     */
    private void bindResourceItem(final AnswerViewHolder viewHolder,final FaqQuestionDetailAnswer resouce){
        if (resouce!= null && resouce.getAnswer() != null){
            AcceptedAnswer acceptedAnswer = resouce.getAnswer();
            viewHolder.spaceLine.setVisibility(View.VISIBLE);
            viewHolder.resourceLayout.setVisibility(View.VISIBLE);
            if (acceptedAnswer.getRecomendResources() != null && acceptedAnswer.getRecomendResources().size() != 0){
                viewHolder.recommendLayout.setVisibility(View.VISIBLE);
                    // A new layout manager and adapter are installed on every bind, so after
                    // recycling the nested list shows this row's resources.
                    viewHolder.recommendRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                    //为recyclerView设置适配器
                    PackageCoverAdapter packageCoverAdaper=new PackageCoverAdapter(context,acceptedAnswer.getRecomendResources(),"Recommend");
                    viewHolder.recommendRecycler.setAdapter(packageCoverAdaper);

            }else {
                viewHolder.recommendLayout.setVisibility(View.GONE); }
            if (acceptedAnswer.getExpandResources() != null && acceptedAnswer.getExpandResources().size() != 0){
                viewHolder.elseLayout.setVisibility(View.VISIBLE);
                viewHolder.expandRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                //为recyclerView设置适配器
                AnswerResourceAdapter answerResourceAdapter=new AnswerResourceAdapter(context,acceptedAnswer.getExpandResources());
                viewHolder.expandRecycler.setAdapter(answerResourceAdapter);
            }else {
                viewHolder.elseLayout.setVisibility(View.GONE);}
            if (!TextUtils.isEmpty(resouce.getNextType()) && position == answers.size()-1){
                viewHolder.nextText.setVisibility(View.VISIBLE);
                viewHolder.nextText.setText("点击查看"+resouce.getNameByType(resouce.getNextType()));
                viewHolder.nextText.setOnClickListener(this::onResourceNextClick);
            }

        }else {
            hideAllViews(viewHolder);
        }
    }

    /**
     * Binds the solution section: step text, up to five picture thumbnails and an optional voice
     * clip with a play and pause control.
     */
    private void bindStepItem(final AnswerViewHolder viewHolder,final FaqQuestionDetailAnswer step){
        if (step!= null && step.getAnswer() != null){
            AcceptedAnswer acceptedAnswer = step.getAnswer();
            viewHolder.spaceLine.setVisibility(View.VISIBLE);
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(step.getName())){
                viewHolder.titleText.setText(step.getName() + "：");
            }
            viewHolder.stepLayout.setVisibility(View.VISIBLE);
            // content wins; commendContent is used only when content is empty.
            if (!TextUtils.isEmpty(acceptedAnswer.getContent())){
                viewHolder.stepText.setText(acceptedAnswer.getContent());
            }else if (!TextUtils.isEmpty(acceptedAnswer.getCommendContent())) {
                viewHolder.stepText.setText(acceptedAnswer.getCommendContent());
            }
            // The slots cover indexes 0 to 4. Example: with seven attachments all five slots fill,
            // while a tap opens the viewer with all seven URLs.
            if (acceptedAnswer.getAttachments() != null && acceptedAnswer.getAttachments().size() > 0) {
                viewHolder.attachmentsLayout.setVisibility(View.VISIBLE);
                bindAttachmentImage(acceptedAnswer,viewHolder.attachmentImage1, 0);
                bindAttachmentImage(acceptedAnswer,viewHolder.attachmentImage2, 1);
                bindAttachmentImage(acceptedAnswer,viewHolder.attachmentImage3, 2);
                bindAttachmentImage(acceptedAnswer,viewHolder.attachmentImage4, 3);
                bindAttachmentImage(acceptedAnswer,viewHolder.attachmentImage5, 4);
            } else {
                viewHolder.attachmentsLayout.setVisibility(View.GONE);
                viewHolder.attachmentImage1.setVisibility(View.GONE);
                viewHolder.attachmentImage2.setVisibility(View.GONE);
                viewHolder.attachmentImage3.setVisibility(View.GONE);
                viewHolder.attachmentImage4.setVisibility(View.GONE);
                viewHolder.attachmentImage5.setVisibility(View.GONE);
            }
            if (acceptedAnswer.getVoice_file() != null ) {
                viewHolder.voiceLayout.setVisibility(View.VISIBLE);
                // The voice file's size is passed to formatDuration as milliseconds, so it must be
                // a decimal integer string, or Integer.parseInt throws NumberFormatException.
                viewHolder.audioDurationText.setText(formatDuration(Integer.parseInt(acceptedAnswer.getVoice_file().getSize())));
                viewHolder.audioPlayLayout.setEnabled(!question.isDel());
                viewHolder.audioPlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `isPlaying` and `mediaPlayer` are fields of the adapter, so all voice
                        // rows share them. A tap on any row pauses the player started most
                        // recently. Every play tap releases the previous MediaPlayer, builds a new
                        // one and replaces the reference.
                        if(isPlaying){//正在播放的时候，点击暂停
                                isPlaying=false;
                            if (mediaPlayer!= null){
                                mediaPlayer.pause();
                            }
                            //显示播放图标
                            Glide.with(context).load(R.drawable.icon_slp_faq_audio_play).into(viewHolder.audioPlayingImage);
                        }else {
                            isPlaying=true;
                            // The icon switches to the playing image before preparation has
                            // finished.
                            Glide.with(context).load(R.drawable.slp_faq_audio_playing_bg).into(viewHolder.audioPlayingImage);
                            if (mediaPlayer != null) {
                                // Releasing before replacing keeps at most one player alive, so a
                                // paused clip starts again from the beginning on the next play
                                // tap.
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnCompletionListener(mp -> {
                                isPlaying = false;
                                Glide.with(context).load(R.drawable.icon_slp_faq_audio_play).into(viewHolder.audioPlayingImage);
                            });
                            // Preparation is asynchronous; if a pause tap lands before it
                            // completes, isPlaying is already false and the clip is not started.
                            mediaPlayer.setOnPreparedListener(mp -> {
                                if (isPlaying) {
                                    mp.start(); // 播放音频文件
                                }
                            });
                            try {
                                mediaPlayer.setDataSource(acceptedAnswer.getVoice_file().getUrl());
                                mediaPlayer.prepareAsync();}
                             catch (IOException | IllegalArgumentException e) {
                                e.printStackTrace();
                                isPlaying = false;
                                Glide.with(context).load(R.drawable.icon_slp_faq_audio_play).into(viewHolder.audioPlayingImage);
                                }
                            }
                        }
                    });
            }else {
                viewHolder.voiceLayout.setVisibility(View.GONE);
            }

        }else {
            hideAllViews(viewHolder);
        }
    }

    // 修改回答
    private void onEditClick(AcceptedAnswer answer, View view) {
        // Forwards the answer; any confirmation and the request itself are left to the listener.
        if (listener != null) {
            listener.onEdit(answer);
        }
    }

    // 删除回答
    private void onDeleteClick(AcceptedAnswer answer, View view) {
        // Forwards to onDelete; the adapter neither confirms nor removes the row itself.
        if (listener != null) {
            listener.onDelete(answer);
        }
    }

    // 查看下一个类型的回答
    private void onSuggestionNextClick(View view) {
        // All three next handlers forward to the same onNextClick.
        if (listener != null) {
            listener.onNextClick();
        }
    }
    private void onIdeaNextClick(View view) {
        if (listener != null) {
            listener.onNextClick();
        }
    }
    private void onResourceNextClick(View view) {
        if (listener != null) {
            listener.onNextClick();
        }
    }


    /**
     * Opens ImageViewbigActivity with every attachment URL in list order under "document" and the
     * tapped index under "index", so the viewer starts at the tapped picture.
     */
    private void openImageViewer(AcceptedAnswer answer, int index, View view) {
        ArrayList<String> pictureResult = new ArrayList<>();
        for(int i=0;i<answer.getAttachments().size(); i++){
            pictureResult.add(answer.getAttachments().get(i).getUrl());
        }
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("document",pictureResult);
        intent.putExtra("index",index);
        context.startActivity(intent);
    }



    /**
     * Binds one row; a position past the list, a null item or a null inner answer collapses
     * answerLayout to GONE.
     */
    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // Written first because the section binders compare it with the last index.
        this.position = position;
        int count = answers.size();
        if (position < count && answers.get(position) != null && answers.get(position).getAnswer() != null) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            //先隐藏所有布局
            hideAllViews(holder);
            //找出对应类型的回答,并显示
            FaqQuestionDetailAnswer answerModel = answers.get(position);
            // Each type string chooses one binder: basic information gets the inner answer, and
            // the others get the whole item. An empty or unknown type leaves answerLayout visible
            // with every section hidden.
            if (!TextUtils.isEmpty(answerModel.getType())){
                switch (answerModel.getType()){
                    case "TYPE_BASIC_INFORMATION" :
                        bindAnswerItem(holder,answers.get(position).getAnswer());
                        break;
                    case "TYPE_KNOWLEDGE_CONCEPT" :
                        bindIdeaItem(holder,answers.get(position));
                        break;
                    case "TYPE_SOLUTION_IDEA" :
                        bindStepItem(holder,answers.get(position));
                        break;
                    case "TYPE_INSPIRATIONAL_TIPS" :
                        bindSuggestionItem(holder,answers.get(position));
                        break;
                    case "TYPE_RECOMMEND_RESOURCE" :
                        bindResourceItem(holder,answers.get(position));
                        break;
                    default:
                        break;
                }
            }

        } else {
            holder.answerLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Every row inflates the same layout, whatever viewType is.
     */
    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.slp_faq_question_detail_answer_item2, parent, false));
    }

    /**
     * Replaces any earlier listener; passing null stops the edit, delete, accept and next
     * forwarding.
     */
    public void setListener(AnswerActionListener listener) {
        this.listener = listener;
    }

    /**
     * 释放语音播放器: the owner calls this when its view goes, so a voice answer stops with the screen.
     */
    public void releasePlayer() {
        // Nulling the field after release means the next play tap builds a new player without
        // releasing the old one a second time.
        isPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * 取消收藏回答
     */
    public void cancelFavorite(View view, AcceptedAnswer answer){

        // Marks the model as not collected before the request; each failure path sets it back to
        // true, rebinds the list and shows the error toast.
        answer.setCollection(false);
        // Toasts use the application context, taken from the clicked view before the call is
        // queued.
        final Context applicationContext = view.getContext().getApplicationContext();
        // Deletion uses favorite_id, which addFavorite stores from its response text.
        ApiClient.createService(GootsApi.class).deleteFavorite(answer.getFavorite_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                answer.setCollection(true);
                notifyDataSetChanged();
                Toast.makeText(applicationContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful status also sets is_collection to false; the list is not
                // rebound here, because the click already switched the icon.
                if (response.isSuccessful() ) {
                    answer.setIs_collection(false);
                    Toast.makeText(applicationContext, R.string.slp_faq_answer_undofavorite_toast, Toast.LENGTH_SHORT).show();
                } else {
                    answer.setCollection(true);
                    notifyDataSetChanged();
                    Toast.makeText(applicationContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 收藏问题 回答
     */

    public void addFavorite(View view, final AcceptedAnswer answer){
        // Marks the model as collected before the request; a failure, an error status or an empty
        // body undoes it, rebinds the list and shows the error toast.
        answer.setCollection(true);
        final Context applicationContext = view.getContext().getApplicationContext();
        ApiClient.createService(GootsApi.class).addFaqAnswerFavorite(answer.getAnswer_id()).enqueue(new Callback<FaqTextItem>() {
            @Override
            public void onFailure(Call<FaqTextItem> call, Throwable error) {
                answer.setCollection(false);
                notifyDataSetChanged();
                Toast.makeText(applicationContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<FaqTextItem> call, Response<FaqTextItem> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The response text is kept as favorite_id for a later cancelFavorite.
                    answer.setFavorite_id(response.body().getText());
                    answer.setIs_collection(true);
                    Toast.makeText(applicationContext, R.string.slp_faq_answer_favorite_question_in_toast, Toast.LENGTH_SHORT).show();
                } else {
                    answer.setCollection(false);
                    notifyDataSetChanged();
                    Toast.makeText(applicationContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }






    /**
     * A null list reports zero rows, so onBindViewHolder is never called for it.
     */
    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }
}
