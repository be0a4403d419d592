/*
 * Shows a summary of the messages handed over in the launching intent's "ChatMessage" extra: how
 * many there are, their combined file size, and a list filtered by direction through two radio
 * buttons. initViews reads the list, fills the totals, picks the opening direction with checkRole
 * and calls loadData. loadData filters the list and hands the result to SummaryAdapter on the main
 * thread. Row taps come back through onItemClicked, which opens a viewer chosen by message type.
 * The back button, the home item and system back each clear the list and return to MainActivity.
 */
package com.elrilin.sharex.ui.summary;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.XChatManager;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.gallery.FullScreenImageViewActivity;
import com.elrilin.sharex.util.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SummaryActivity extends BaseActivity implements SummaryAdapter.SummaryListener {
    @BindView(R.id.receivedText)
    RadioButton rbReceivedText;
    @BindView(R.id.sentText)
    RadioButton rbSentText;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtTitleToolbar)
    TextView txtTitleToolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.txtTotalFiles)
    TextView txtTotalFiles;

    @BindView(R.id.txtFileSize)
    TextView txtFileSize;
    @BindView(R.id.txtNoData)
    TextView txtNoData;
    @BindView(R.id.btnBack)
    ImageButton btnBack;

    private SummaryAdapter adapter;

    /**
     * Full list from the intent. Filtering only reads it; it is cleared when the screen is left.
     */
    private ArrayList<XMessage> summaryMessage;


    @Override
    public int getLayoutId() {
        return R.layout.activity_summary;
    }

    @Override
    public void initViews() {
        setSupportActionBar(toolbar);

        getSupportActionBar();
        txtTitleToolbar.setText(R.string.summary);
        rbSentText.setChecked(true);

        // The extra must be present and hold an ArrayList of XMessage, because size() is called on
        // it right below.
        summaryMessage = (ArrayList<XMessage>) getIntent().getSerializableExtra("ChatMessage");
        txtTotalFiles.setText(Integer.toString(summaryMessage.size()));
        txtFileSize.setText(getTotalFilesSize());
        // The adapter starts with its own empty list, and loadData copies filtered results into
        // it. The adapter therefore never holds summaryMessage itself.
        adapter = new SummaryAdapter(new ArrayList<>(), this, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        rbSentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

        rbReceivedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {loadData(false);}
        });

        // Chooses which tab opens first and which direction is loaded first, so the checked radio
        // button and the shown rows agree.
        boolean boolSentDirection=checkRole();


        if(boolSentDirection)
            rbSentText.setChecked(true);
        else
            rbReceivedText.setChecked(true);

        // With no messages, loadData is not called and the list stays empty.
        if(summaryMessage.size()>0)
           loadData(boolSentDirection);

        // loadData delivers on the main thread after this method returns, so the adapter is
        // already attached when setMessages runs.
        recyclerView.setAdapter(adapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP brings back a MainActivity already in the task and closes what sits
                // above it, instead of stacking a new copy.
                finish();
                summaryMessage.clear();
                Intent i = new Intent(SummaryActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    /**
     * Returns true when every message was sent and false when every message was received. When the
     * list is empty or mixes both directions, it returns MainActivity.isServer. Example: for
     * [sent, received], both flags are true at the second message, so isServer is returned without
     * scanning further.
     */
    private boolean checkRole()
    {
        if(summaryMessage.size()==0)
            return MainActivity.isServer;

        boolean sent=false;
        boolean receive=false;

        for(XMessage xm:summaryMessage)
        {
            if(xm.isSendDirection())
                sent=true;
            else
                receive=true;

            if(sent && receive)
                return MainActivity.isServer;
        }
        // Only one direction was seen, so the sent flag alone gives the answer.
        return sent;
    }

    /**
     * Adds the length() of every FilePath across all messages and skips null path lists. Contact
     * or text messages with no files add 0 to the total.
     */
    private String getTotalFilesSize() {
        long totalSize = 0;
        for (int i = 0; i < summaryMessage.size(); i++) {
            List<FilePath> filePaths = summaryMessage.get(i).getFilePaths();
            if (filePaths != null) {
                for (int j = 0; j < filePaths.size(); j++) {
                    totalSize += filePaths.get(j).length();
                }
            }
        }
        return StringUtil.readableFileSize(totalSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static chat manager whenever this screen is destroyed, not only on back.
        XChatManager.manager = null;
    }

    /**
     * The filtering loop runs right away on the calling thread. defer only wraps the finished
     * list, so the subscribeOn thread in loadData has no filtering work left to do.
     */
    private Observable<ArrayList<XMessage>> getFilesObs(boolean sentDirection) {
        ArrayList<XMessage> files = new ArrayList<>();

        for (XMessage msg : summaryMessage) {
            if (msg.isSendDirection() == sentDirection) {
                files.add(msg);
            }
        }

        return Observable.defer(() -> Observable.just(files));
    }

    /**
     * Called from initViews and from both radio buttons. An empty result hides the list and shows
     * the no-data text, and it leaves the adapter's previous rows in place underneath.
     */
    public void loadData(boolean sentDirection) {
        getFilesObs(sentDirection)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<ArrayList<XMessage>>() {
                    @Override
                    public void onNext(ArrayList<XMessage> messages) {
                        if (messages.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setMessages(messages);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext, which has already notified the adapter through
                        // setMessages.
                        adapter.notifyDataSetChanged();
                    }
                });

    }


    /**
     * Returns true for every item, so every menu item counts as handled, not only home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            summaryMessage.clear();
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Unlike the other exits, this removes the whole task and starts MainActivity as the root
        // of a fresh task through NEW_TASK and CLEAR_TASK. It also clears the chat manager here.
        finishAndRemoveTask();
        XChatManager.manager = null;
        summaryMessage.clear();
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }

    /**
     * Photos pass every path, as strings, to the full-screen viewer. Video opens only the first
     * path, and music hands the first path to FilePath.openFile. Each branch needs a non-empty
     * path list, and all other types do nothing.
     */
    @Override
    public void onItemClicked(XMessage message) {
        switch (message.getType()) {
            case photo:
                ArrayList<String> filePaths = new ArrayList<>();
                if (message.getFilePaths() != null && message.getFilePaths().size() > 0) {
                    for (FilePath f : message.getFilePaths()) {
                        filePaths.add(f.toString());
                    }
                    FullScreenImageViewActivity.goFullScreenImageActivity(this, filePaths);
                }
                break;
            case video:
                if (message.getFilePaths() != null && message.getFilePaths().size() > 0) {
                    String path = message.getFilePaths().get(0).toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    // setDataAndType sets both at once, because on Intent calling setData or
                    // setType alone clears the other.
                    intent.setDataAndType(Uri.parse(path), "video/mp4");
                    startActivity(intent);
                }
                break;
            case music:
                if (message.getFilePaths() != null && message.getFilePaths().size() > 0) {
                    message.getFilePaths().get(0).openFile(this);
                }
                break;
            default:
                break;
        }
    }
}
