/*
 * Shows a conversation as a vertical list of rows, each taking one of three forms by type. A row
 * is a no-result notice with a clickable link, a user speech bubble, or a response panel with an
 * optional nested list of tags. Speech and response bubbles pick a one-line or multi-line
 * background from the line count measured at the screen width minus 60dp. Presses on tags in the
 * nested TagAdapter, on the link and on the knowledge-graph view all go out through the
 * ConversationListener set by setListener. That listener may still be null when rows bind.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.TextLayoutUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;

import java.util.List;

public class SpeechConversationAdapter extends RecyclerView.Adapter<SpeechConversationAdapter.ConversationViewHolder>{

    private List<SpeechConversation> conversations;
    private Context context;
    private ConversationListener listener;
    /**
     * Reports a knowledge-graph press for the response row this view was bound to.
     */
    private void onKnowledgeGraphClick(SpeechConversation conversation, View view) {
        if (listener != null){
            listener.onKnowledgeGraphClicked(conversation);
        }
    }

    /**
     * No listener is taken here; events are dropped until setListener is called.
     */
    public SpeechConversationAdapter(Context context, List<SpeechConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {

        SpeechConversation conversation = conversations.get(position);

        // A null entry returns before any visibility change, so the recycled row keeps whatever it
        // showed before.
        if (conversation == null)
            return;

        // Each branch sets all three top-level views, so a recycled row never shows parts of
        // another row type.
        if (conversation.getType() == AISearch3Activity.TYPE_NOTHING){
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.GONE);
            holder.nothingView.setVisibility(View.VISIBLE);

            SpannableString span = new SpannableString(context.getResources().getString(R.string.ai_search_nothing));

            // The link passes a null tag to onTagSelected. Presses on real tags always pass the
            // tapped tag, since TagAdapter skips null tags.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null){
                        listener.onTagSelected(conversation, null);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2EC4AA"));
                }
            };
            // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
            holder.nothingView.setMovementMethod(LinkMovementMethod.getInstance());
            // The link covers characters 15 to 17 of the string resource. That resource must be at
            // least 18 characters long or setSpan throws.
            span.setSpan(clickableSpan,15,18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.nothingView.setText(span);
        }else if (conversation.getType() == AISearch3Activity.TYPE_SPEECH){
            holder.speechView.setVisibility(View.VISIBLE);
            holder.responseLayout.setVisibility(View.GONE);
            holder.nothingView.setVisibility(View.GONE);

            holder.speechView.setText(conversation.getValue());

            // The cast needs the adapter's context to be an Activity. Any exception here, a failed
            // cast included, is printed and the background is left unchanged.
            try {
                int maxWidth = ViewUtils2.getScreenWidth((Activity) context) - DensityUtils.dp2px(60);
                int lineCount = TextLayoutUtils.getLineCount(holder.speechView, maxWidth);
                GootsLog.logErrorMessage("holder.tvSpeech.getLineCount()=" + lineCount);

                // More than one line at that width selects the multi-line bubble shape.
                if (lineCount > 1) {
                    holder.speechView.setBackgroundResource(R.drawable.shape_request_lines);
                }else {
                    holder.speechView.setBackgroundResource(R.drawable.shape_request_single_line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.VISIBLE);
            holder.nothingView.setVisibility(View.GONE);

            holder.responseView.setText(conversation.getValue());

            // A fresh vertical layout manager and TagAdapter are attached on each bind, and nested
            // scrolling is turned off for the inner list.
            if (conversation.getLstTagBean() != null && conversation.getLstTagBean().size() > 0){
                holder.tagList.setVisibility(View.VISIBLE);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.tagList.setLayoutManager(linearLayoutManager);
                holder.tagList.setNestedScrollingEnabled(false);

                // Mode 2 makes TagAdapter show each tag in its knowledge view rather than its
                // speech view.
                TagAdapter adapter = new TagAdapter(context, 2);
                adapter.setTags(conversation.getLstTagBean());
                adapter.setListener(tag -> onTagClick(conversation, tag));

                holder.tagList.setAdapter(adapter);
            }else {
                holder.tagList.setVisibility(View.GONE);
            }

            try {
                int maxWidth = ViewUtils2.getScreenWidth((Activity) context) - DensityUtils.dp2px(60);
                int lineCount = TextLayoutUtils.getLineCount(holder.responseView, maxWidth);

                // Having any tags forces the multi-line background, even for a one-line response.
                if (lineCount > 1 || (conversation.getLstTagBean() != null && conversation.getLstTagBean().size() > 0)) {
                    holder.responseLayout.setBackgroundResource(R.drawable.shape_response_lines);
                }else {
                    holder.responseLayout.setBackgroundResource(R.drawable.shape_response_single_line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set on every response bind, so a recycled row always reports the conversation it
            // currently shows.
            holder.knowledgeGraphView.setOnClickListener(view -> onKnowledgeGraphClick(conversation, view));
        }
    }

    private void onTagClick(SpeechConversation conversation, AITagEasyTestBean tag) {
        if (listener != null){
            listener.onTagSelected(conversation, tag);
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_speech_tag_conversation, parent, false));
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder{

        private TextView speechView;
        private LinearLayout responseLayout;
        private TextView responseView;
        private TextView knowledgeGraphView;
        private TextView responseNothingView;
        private RecyclerView tagList;
        private TextView nothingView;

        public ConversationViewHolder(View itemView) {
            super(itemView);

            speechView = itemView.findViewById(R.id.tv_speech);
            responseLayout = itemView.findViewById(R.id.ll_speech_response);
            responseView = itemView.findViewById(R.id.tv_speech_response);
            knowledgeGraphView = itemView.findViewById(R.id.tv_knowledge_graph);
            responseNothingView = itemView.findViewById(R.id.tv_speech_response_nothing);
            tagList = itemView.findViewById(R.id.rv_speech_response);
            nothingView = itemView.findViewById(R.id.tv_nothing);
        }
    }

    /**
     * onTagSelected receives a null tag when the no-result link is pressed.
     */
    public interface ConversationListener{
        void onKnowledgeGraphClicked(SpeechConversation conversation);

        void onTagSelected(SpeechConversation conversation, AITagEasyTestBean tag);
    }
}
