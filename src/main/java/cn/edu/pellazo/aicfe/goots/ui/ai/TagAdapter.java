/*
 * Binds a list of tags to rows that show each tag's name in one of two text views, chosen once by
 * the mode passed at construction. A tapped tag is reported through an optional TagListener. Tags
 * and listener are both supplied through setters after construction.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder>{
    //1 shows the speech recommendation view, any other value the knowledge recommendation view
    private int displayMode = 1;
    /**
     * Null until setTags is called, which makes getItemCount return 0, so no row is bound before
     * then.
     */
    private List<AITagEasyTestBean> tags;
    private Context context;
    private TagListener listener;

    public TagAdapter(Context context, int mode) {
        this.context = context;
        this.displayMode = mode;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {

        // A null tag, or one with an empty name, returns without setting text, visibility or a
        // click listener.
        AITagEasyTestBean tag = tags.get(position);
        if (tag == null)
            return;
        String name = tag.getName();
        if (!TextUtils.isEmpty(name)){
            // The 2 passed by SpeechConversationAdapter lands in the else branch.
            if (displayMode == 1){
                holder.speechView.setVisibility(View.VISIBLE);
                holder.knowledgeView.setVisibility(View.GONE);
                holder.speechView.setText(name);
            }else {
                holder.speechView.setVisibility(View.GONE);
                holder.knowledgeView.setVisibility(View.VISIBLE);
                holder.knowledgeView.setText(name);
            }
            holder.itemView.setOnClickListener(view -> onTagClick(tag, view));
        }
    }

    private void onTagClick(AITagEasyTestBean tag, View view) {
        if (listener != null){
            listener.onTagSelected(tag);
        }
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_speech_recommend, parent, false));
    }

    public void setListener(TagListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list as given and does not notify the adapter, so a later change needs
     * its own refresh call.
     */
    public void setTags(List<AITagEasyTestBean> tags) {
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder{
        private TextView speechView;
        private TextView knowledgeView;

        public TagViewHolder(View itemView) {
            super(itemView);
            speechView = itemView.findViewById(R.id.tv_speech_recommend);
            knowledgeView = itemView.findViewById(R.id.tv_knowledge_recommend);
        }
    }

    public interface TagListener{
        void onTagSelected(AITagEasyTestBean tag);
    }
}
