/*
 * Shows a vertical list of answers taken from the fragment arguments and lets the user accept one
 * of them. Accepting runs through up to two dialogs: a confirm dialog when the stage value is
 * below 2, then a star-rating dialog. A rating of at least one star sends a signed POST. On
 * success the shared selectedAnswer is marked accepted and the list is redrawn; on failure a toast
 * is shown. onCreate must fill the fields before onCreateView builds the adapter from them.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;
import cn.edu.pellazo.aicfe.goots.network.ApiEndpoints;
import cn.edu.pellazo.aicfe.goots.network.HttpClient;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AnswerAcceptBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.AnswerAdapter2;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.RequestSigner;

import com.netease.yunxin.kit.alog.ALog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 说明：这是答案列表fragment
 */
public class AnswerFragment extends Fragment {

    private RecyclerView recyclerView;
    private AnswerAdapter2 adapter;
    private List<AnswerItemModel> answers;
    /**
     * Passed to the adapter, and set to accepted once the server reports success.
     */
    private AcceptedAnswer selectedAnswer;
    /**
     * Chooses the first dialog. Values below 2 add the confirm step before rating; 2 or more go
     * straight to rating.
     */
    private int dialogStage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and the stage stays 0, so the confirm dialog
        // would come first.
        if (getArguments() != null) {
            // The keys must match the ones used by whoever creates this fragment. The casts are
            // unchecked and fail at runtime if another type was stored.
            selectedAnswer = (AcceptedAnswer) getArguments().getSerializable("mDatas");
            answers = (List<AnswerItemModel>) getArguments().getSerializable("mData");
            dialogStage = getArguments().getInt("mDatasSize");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        // Relies on onCreate having already run, since the adapter is built from answers and
        // selectedAnswer.
        initRecyclerView(view);
        return view;
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        adapter = new AnswerAdapter2(getActivity(), answers, selectedAnswer);
        recyclerView.setAdapter(adapter);

        // The adapter reports which answer the user chose; the listener only decides which dialog
        // opens first.
        adapter.setOnAcceptListener(new AnswerAdapter2.OnAcceptListener() {
            @Override
            public void onAccept(AcceptedAnswer answer) {
                // 阶段小于2时先弹确认框，否则直接弹评分框
                if (dialogStage < 2) {
                    showConfirmDialog(answer);
                } else {
                    showRatingDialog(answer);
                }
            }
        });
    }


    /**
     * Sends the chosen star count for one answer. The same params map is used both to sign the URL
     * and as the JSON body, so the two carry the same evaluate value.
     */
    private void sendAcceptRequest(AcceptedAnswer answer, int evaluate) {
        new AnswerAcceptBean().setEvaluate(evaluate);
        Map<String, String> params = new HashMap<>();
        params.put("evaluate", String.valueOf(evaluate));

        // The path is the endpoint for request id 200057, then the answer id, then the accept
        // action.
        String url = RequestSigner.sign(
                ApiEndpoints.getUrl(200057) + answer.getAnswer_id() + "/actions/accept", params);

        // The header is derived from the already-signed URL, so the URL must be complete before
        // this call.
        String authorization = RequestSigner.sign(url, 1);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), JsonUtils2.toJson(params));

        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", authorization);
        builder.post(body);
        builder.url(url);

        Request req = builder.build();

        // The id passed here matches the endpoint id above and comes back as requestId in both
        // callbacks.
        HttpClient.getInstance().execute(200057, req, new HttpCallback() {

            @Override
            public void onSuccess(int requestId, String json) {
                ALog.i("TAGgetIs_accepted","onSuccess: "+selectedAnswer.getIs_accepted());
                // Updates the fragment's selectedAnswer field, which the adapter holds.
                // notifyDataSetChanged then redraws every row so the accepted state shows.
                selectedAnswer.setIs_accepted(1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int requestId, Exception exception) {
                // Any failure only shows a toast. The dialog is already closed and nothing is
                // retried.
                Toast.makeText(getActivity(), R.string.slp_sdk_view_network_invalid, Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * A touch outside the dialog closes it without sending anything.
     */
    private void showRatingDialog(AcceptedAnswer answer) {
        final View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_accept_xing, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        dialog.setContentView(layoutView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView confirm = layoutView.findViewById(R.id.confirm);
        TextView cancel = layoutView.findViewById(R.id.cancel);
        RatingBar ratingBar = layoutView.findViewById(R.id.rb_normal);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast drops any fraction, so 3.5 stars becomes 3.
                int evaluate = (int) ratingBar.getRating();
                ALog.i("TAGrating","Dialogevaluate: "+evaluate);
                // A rating of 0, or half a star (0.5 becomes 0), keeps the dialog open and shows a
                // hint.
                if (evaluate < 1) {
                    Toast.makeText(getActivity(), R.string.slp_faq_answer_accept_dialog_stars_toast, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is closed before the request, so a later failure toast appears
                    // over the list.
                    dialog.dismiss();
                    sendAcceptRequest(answer, evaluate);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Confirm swaps this dialog for the rating dialog. Cancel or an outside touch ends the flow
     * without a request.
     */
    private void showConfirmDialog(AcceptedAnswer answer) {
        final View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_accept, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        dialog.setContentView(layoutView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView confirm = layoutView.findViewById(R.id.confirm);
        TextView cancel = layoutView.findViewById(R.id.cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRatingDialog(answer);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
