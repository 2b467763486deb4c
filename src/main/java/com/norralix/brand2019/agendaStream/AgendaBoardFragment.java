/*
 * Shows one message board together with a session id: it fetches pages of messages from the
 * server, stores each one in the local database and nests replies under their parent in the static
 * list that backs the adapter. Joining, posting text or images, liking and deleting all go through
 * Volley POST requests. When the node-channels preference is on, results are also emitted on the
 * shared socket. Incoming socket events, or a 10-second poll started in onResume and cancelled in
 * onPause when that preference is off, bring in new messages, likes and deletions. The paging
 * cursors from and last decide which messages each request asks for. Reactions are emitted on the
 * socket and reported to the parent fragment, which must implement onReactionSentListener.
 */
package com.norralix.brand2019.agendaStream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.TouchImageView;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.boards.BoardMessageAdapter;
import com.norralix.brand2019.boards.BoardReplyActivity;
import com.norralix.brand2019.boards.MapBoardFragment;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.BoardsDAOImplem;
import com.norralix.brand2019.dao.BoardsMessagesDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MenuDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.MessageBoard;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Lives as a child fragment: onAttach casts getParentFragment() to the listener, and onCreate
 * reads the board, room and session_id from the arguments bundle that newInstance fills.
 */
public class AgendaBoardFragment extends Fragment {
    //OBJECTS
    private Board board;
    /**
     * Built fresh in onCreateView; the DAO fields below all come from this factory and take
     * eventDatabase as an argument on every call.
     */
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    /**
     * Looked up by the id stored in preferences when the view is created; if that id is not a
     * number, Integer.parseInt throws during onCreateView.
     */
    private Attendee currentAttendee;
    private BoardMessageAdapter boardMessageAdapter;
    /**
     * Cast from the parent fragment in onAttach and called after every reaction that
     * socketReactionClick emits.
     */
    onReactionSentListener onReactionSentListener;

    //VIEWS
    private EditText textBoard;
    private SpinKitView spinKitView;
    private ImageView sendMessageBoardId;
    private SpinKitView spinKitViewMessages;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layoutSendMessage;
    private ConstraintLayout layoutJoin;
    private Button joinButton;
    private ImageView openDocs;
    private RelativeLayout pdf_layout;
    private TextView pdf_text;
    private ImageView pdf_close;

    private EmptyPage emptyPageMessages;
    private LinearLayout reactions_view;
    private LinearLayout reaction_heart;
    private LinearLayout reaction_thumb;
    private LinearLayout reaction_smile;
    private LinearLayout reaction_light;
    private LinearLayout reaction_hands;
    private LinearLayout send_reaction_view;
    private ImageView send_reaction_image;

    //VARS
    private Runnable runnable;
    /**
     * Copied from the board in onCreateView together with idBoard and chatDisable; idBoard is then
     * the key for every server request and database lookup that follows.
     */
    private String name;
    private int idBoard;
    /**
     * A value of 1 hides the compose bar both in onCreateView and in checkJoinChannel. The same
     * value is passed to the adapter.
     */
    private int chatDisable;
    /**
     * Defaults to 0 and is replaced from the arguments. A value of 0 leaves the reaction tiles
     * without click handlers. The value also names the socket channel for deleted messages.
     */
    private int session_id = 0;
    /**
     * Absolute path of the temp file handed to the camera. It is needed again in onActivityResult,
     * after the camera activity returns.
     */
    private String mCurrentPhotoPath;
    private Bitmap bitmap;
    /**
     * Read once in onCreateView and sent with join and post requests; the other requests read the
     * token from preferences again each time they build their parameters.
     */
    private String tokenShared;
    /**
     * Set while a reaction is in flight and cleared 50 ms later, so taps faster than that are
     * dropped by socketReactionClick.
     */
    private boolean sending_reaction = false;

    private int room = 0;

    /**
     * Base64 text of a picked document waiting to be sent; an empty string means no attachment,
     * and both sendMessageBoard and the close button on the attachment bar depend on that.
     */
    private String selected_base64 = "";
    /**
     * Stays false until the first page of messages has been shown, so a pull-to-refresh before
     * then only stops the spinner and does not start a second request.
     */
    private boolean refresh_enabled = false;
    /**
     * Paging cursor sent as from when fetching history. parseJSONgetBoardsMessages replaces it
     * only with a positive value from the reply, so a reply with 0 keeps the previous cursor.
     */
    private int from = 0;
    /**
     * Highest message id seen so far. It is sent as last when polling for new messages and only
     * ever grows: a reply with last 38 leaves 40 in place, and a reply with 45 raises it.
     */
    private int last = 0;
    /**
     * Replies whose parent was not yet in the list; addNotFoundMessages retries them after each
     * batch and keeps those still without a parent.
     */
    private ArrayList<MessageBoard> not_found = new ArrayList<>();

    /**
     * Static list shared with the adapter. Each onCreateView replaces it, so it belongs to
     * whichever instance built its view last.
     */
    public static ArrayList<MessageBoard> messageBoardsFinal;

    /**
     * Request codes that onActivityResult switches on to tell the camera, gallery, replies and
     * document results apart; each must stay distinct.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int REPLIES = 5555;
    private final int PDF = 777;
    private final int DOC = 555;
    /**
     * Runs the repeating poll posted in onResume; onPause removes all its callbacks.
     */
    private Handler handler;

    private String REGISTER_URL = "https://api.example/api/index.php";
    private int reply_of_message = 0;
    /**
     * Server action names for liking and unliking. parseJSONlikeMessageBoard also compares against
     * them to choose which socket event to emit.
     */
    private String action_like = "board_set_message_like";
    private String action_unlike = "board_unset_message_like";

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
     * and the poll in onResume runs there.
     */
    public AgendaBoardFragment(){
        handler = new Handler();
    }

    /**
     * Puts the board (which must be Serializable), room and session_id into the arguments, so the
     * fragment can read them again in onCreate after the system recreates it.
     */
    public static AgendaBoardFragment newInstance(Board board, int room,int session_id) {
        AgendaBoardFragment fragment = new AgendaBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable("board", board);
        args.putInt("room", room);
        args.putInt("session_id", session_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parent fragment must implement onReactionSentListener: a parent of another type makes
     * this cast throw ClassCastException, and having no parent leaves the listener null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        onReactionSentListener = (onReactionSentListener) getParentFragment();
    }

    /**
     * Requires the arguments set by newInstance; getArguments() would be null if the fragment were
     * created with the bare constructor.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        board = (Board) getArguments().getSerializable("board");
        room = getArguments().getInt("room");
        session_id = getArguments().getInt("session_id");
        // Restores the camera file path so that a CAMERA result still finds its file after the
        // fragment has been recreated.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    /**
     * Builds the whole screen. It resets the paging state, wires the views and adapter, reloads
     * the board from the database and starts the first history fetch. It also updates the top-bar
     * badges and registers the socket listeners. The order matters: the board is reloaded before
     * its chat_images, chat_pdf and users flags are read, and layoutManager must exist before the
     * first response arrives.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_agenda_board, container, false);
        // These values are taken from the argument copy before the board field is replaced at the
        // database reload further down.
        idBoard = board.getId();
        name = board.getName();
        chatDisable = board.getUnableChat();

        // Resets the paging state for each new view, so a view rebuilt from the back stack starts
        // again from the newest page rather than from old cursors.
        refresh_enabled = false;
        from = 0; last = 0; not_found.clear();

        // Configures the global ImageLoader singleton with memory and disk caching; this runs on
        // every view creation.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        textBoard = rootView.findViewById(R.id.sendMessageBoard);
        spinKitView = rootView.findViewById(R.id.spin_kit_boards_activity);

        reactions_view = rootView.findViewById(R.id.reactions_view);
        reaction_heart = rootView.findViewById(R.id.reaction_background_heart);
        reaction_thumb = rootView.findViewById(R.id.reaction_background_thumbs);
        reaction_smile = rootView.findViewById(R.id.reaction_background_smile);
        reaction_light = rootView.findViewById(R.id.reaction_background_light);
        reaction_hands = rootView.findViewById(R.id.reaction_background_hands);
        send_reaction_view = rootView.findViewById(R.id.idMessagesBoardsReaction);
        send_reaction_image = rootView.findViewById(R.id.idMessagesBoardsReactionImage);
        // The reaction button and the join button both take their tint from the color stored in
        // preferences.
        send_reaction_image.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));

        send_reaction_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReactionView();
            }
        });

        // Must run after the reaction views are found, because it sets their visibility and click
        // handlers.
        addReactionClicks();

        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setCornerRadius(10);
        circleDrawable.setStroke(4,PreferencesNorralix.getColor(getActivity()));
        circleDrawable.setColor(Color.WHITE);
        send_reaction_view.setBackground(circleDrawable);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshMessagesBoard);
        spinKitViewMessages = rootView.findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = rootView.findViewById(R.id.idMessagesBoards);
        emptyPageMessages = rootView.findViewById(R.id.no_messages_activity_board);
        layoutSendMessage = rootView.findViewById(R.id.board_layout_activity);
        layoutJoin = rootView.findViewById(R.id.board_join_channel_layout);
        joinButton = rootView.findViewById(R.id.board_join_button);

        // A fresh list is created before the adapter receives it, so the adapter and this fragment
        // work on the same object.
        messageBoardsFinal = new ArrayList<>();

        openDocs = rootView.findViewById(R.id.add_photo_message);
        pdf_layout = rootView.findViewById(R.id.board_pdf_layout);
        pdf_text = rootView.findViewById(R.id.board_pdf_text);
        pdf_close = rootView.findViewById(R.id.board_pdf_close);

        // The attachment bar starts hidden; it is shown only after a document is read in
        // onActivityResult.
        pdf_layout.setVisibility(View.GONE);

        // Closing the attachment bar also clears the pending Base64, so the next send goes out as
        // plain text.
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
            }
        });

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        // Looks the attendee up once and keeps the result for the rest of the view's life.
        currentAttendee = attendeeDAOImplem.selectAttendee(EventDatabase.getInstance(getActivity()), Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        tokenShared = PreferencesNorralix.getToken(getActivity());

        // Replaces the argument copy with the stored board so that the membership list and the
        // image or PDF flags reflect the local database.
        board = boardsDAOImplem.selectBoard(eventDatabase,idBoard);

        recyclerView = rootView.findViewById(R.id.listMessagesBoard);

        // The attach button appears if either images or PDFs are allowed on this board.
        if (board.getChat_images() == 1 || board.getChat_pdf() == 1) {
            openDocs.setVisibility(View.VISIBLE);
        } else {
            openDocs.setVisibility(View.GONE);
        }

        // Refresh loads the next page of history through getBoardsMessages; AsyncLoad stops the
        // spinner when that page has been shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(refresh_enabled){
                    getBoardsMessages();
                }else{
                    if(refreshLayout!=null){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        // Adapter callbacks for the rows; deleteMessage and replyMessage do nothing here.
        boardMessageAdapter = new BoardMessageAdapter(getActivity(), chatDisable, messageBoardsFinal, new BoardMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final MessageBoard item) {
                //Permitir ver los perfiles y enviar mensajes directos si los tiene activado
                if (!PreferencesNorralix.getPermsMessages(getActivity())) {
                    // Tapping a message author does nothing unless the messaging permission
                    // preference is set.
                    return;
                }

                DAOFactory daoFactory = new DAOFactory();
                AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();
                // Uses the activity's static database rather than this fragment's; an id of 0 on
                // the result is treated as not found locally, so no profile opens.
                Attendee attendee = attendeeDAOImplem.selectAttendee(MapNorralixActivity.eventDatabase, item.getUser());

                if (attendee.getId() != 0) {
                    ArrayList<Attendee> arrayTemp = new ArrayList<>();
                    arrayTemp.clear();
                    arrayTemp.add(attendee);

                    Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle extras = new Bundle();

                    // The detail screen receives a one-element list with index 0 and single set to
                    // 1.
                    i.putExtra("indexAttendee", 0);
                    i.putExtra("listaAttendees", arrayTemp);
                    i.putExtra("single", 1);
                    i.putExtras(extras);
                    startActivity(i);
                }
            }

            @Override
            public void deleteMessage(MessageBoard message) {
            }

            @Override
            public void likeMessage(MessageBoard message) {
                // The request action follows the current liked flag: 0 sends the like action and
                // anything else sends the unlike action.
                if (message.getLiked() == 0) {
                    likeMessageBoard(action_like, message);
                } else {
                    likeMessageBoard(action_unlike, message);
                }
            }

            @Override
            public void seeReplies(MessageBoard item) {
                // Listeners are removed before the replies screen opens; the REPLIES branch of
                // onActivityResult registers them again through initSocket.
                disconnectSocket();
                Intent i = new Intent(getActivity(), BoardReplyActivity.class);
                i.putExtra("objectMessage", item);
                i.putExtra("board", board );
                i.putExtra("photo", board.getChat_images() );
                i.putExtra("last", last);
                i.putExtra("from_agenda", true);
                i.putExtra("session_id", session_id);
                // Passes the board, its image flag, the current last id and session_id; the result
                // comes back under REPLIES with new and deleted messages.
                startActivityForResult(i, REPLIES); //request code
            }

            @Override
            public void replyMessage(MessageBoard item) {

            }

            @Override
            public void openPhoto(MessageBoard item, ImageView photo) {
                // Shows the message image in a cancelable dialog on a transparent background.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);

                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TouchImageView imageView = dialogView.findViewById(R.id.open_image);

                // Picasso loads the file URL asynchronously, so the image may appear after the
                // dialog is shown.
                Picasso.get().load(item.getFile()).into(imageView);

                // The zoom is reset if the view reports that it is zoomed, and tapping the image
                // dismisses the dialog.
                if (imageView.isZoomed()) {
                    imageView.setZoom(0);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }, attendeeDAOImplem, eventDatabase);

        // Linear layout with default settings; addMessage and the poll scroll to the last position
        // to reveal the newest message.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(boardMessageAdapter);

        // Initial visibility from chatDisable; checkJoinChannel, called next, may hide the bar
        // again for non-members.
        if (chatDisable == 1) {
            layoutSendMessage.setVisibility(View.GONE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
        }

        // Decides which of the join panel and the compose bar is visible.
        checkJoinChannel();

        joinButton.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reuses the export-leads dialog layout with the join icon, title and text to
                // confirm joining.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_export_leads, null);
                dialogBuilder.setView(dialogView);
                // Only the close, no or yes buttons dismiss this dialog.
                dialogBuilder.setCancelable(false);

                ImageView icon = dialogView.findViewById(R.id.export_leads_icon);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                TextView title = dialogView.findViewById(R.id.export_leads_title_text);
                title.setText(getResources().getString(R.string.join_title));

                TextView content = dialogView.findViewById(R.id.export_leads_text);
                content.setText(getResources().getString(R.string.sure));

                final AlertDialog alertDialog = dialogBuilder.create();

                ImageButton buttonClose = (ImageButton) dialogView.findViewById(R.id.export_leads_close);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final Button no = (Button) dialogView.findViewById(R.id.export_leads_button_no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final Button yes = (Button) dialogView.findViewById(R.id.export_leads_button_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //JOIN

                        joinChat();
                        alertDialog.dismiss();
                    }
                });

                // Both buttons are tinted with the preference color, then no gets an outlined
                // background and a colored label instead.
                yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
                no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable strokeDrawable = new GradientDrawable();
                strokeDrawable.setStroke(2, PreferencesNorralix.getColor(getActivity()));
                strokeDrawable.setCornerRadius(5);
                no.setBackground(strokeDrawable);
                no.setTextColor(PreferencesNorralix.getColor(getActivity()));

                alertDialog.show();
            }
        });

        // Runs the DAO's delete on the database before the first fetch, and the fetch then inserts
        // each parsed message again.
        boardsMessagesDAOImplem.delete(eventDatabase);
        // First page request with from reset to 0; the response is parsed off the main thread by
        // AsyncLoad.
        getBoardsMessages();

        //TOPBAR
        //Actualizar el contador de mensajes nuevos
        MapNorralixActivity.textViewBoard.setText("");

        // A boardPosition of -1 means there is no board tab to clear; otherwise an empty
        // AHNotification replaces its badge.
        if (MapNorralixActivity.boardPosition != -1) {
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.boardPosition);
        }

        // The drawer icon shows the notification version only when there are unread items and
        // MIGA_BOARDS is 0.
        if (PreferencesNorralix.getTotalNoRead(getActivity()) == 0) {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewBoard.setText("");
        } else {
            if (MapNorralixActivity.MIGA_BOARDS == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }
        }

        // Send and attach are wired last, after every field they read has been set.
        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageBoard();
            }
        });

        openDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocuments();
            }
        });

        // Registers the socket listeners; it needs board, session_id and the adapter to be set
        // first.
        initSocket();

        //[END] TOPBAR

        return rootView;
    }

    /**
     * Toggles the reaction tray between GONE and VISIBLE.
     */
    public void openReactionView(){
        if(reactions_view.getVisibility()==View.GONE){
            reactions_view.setVisibility(View.VISIBLE);
        }else{
            reactions_view.setVisibility(View.GONE);
        }
    }

    /**
     * Gives each reaction tile a rounded colored background and a click that emits its reaction
     * name. With session_id 0 no handlers are attached, and the reaction button is hidden in both
     * branches.
     */
    public void addReactionClicks(){
        reactions_view.setVisibility(View.GONE);
        if(session_id==0){
            send_reaction_view.setVisibility(View.GONE);

        }else{
            send_reaction_view.setVisibility(View.GONE);
            GradientDrawable backgroundGradient = new GradientDrawable();
            backgroundGradient.setCornerRadius(60);
            backgroundGradient.setColor(Color.parseColor("#333333"));
            reactions_view.setBackground(backgroundGradient);
            // An empty click handler on the tray itself.
            reactions_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            GradientDrawable backgroundGradient_hands = new GradientDrawable();
            backgroundGradient_hands.setCornerRadius(200);
            backgroundGradient_hands.setColor(Color.parseColor("#41c36e"));
            reaction_hands.setBackground(backgroundGradient_hands);
            reaction_hands.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socketReactionClick("hands");
                }
            });

            GradientDrawable backgroundGradient_light = new GradientDrawable();
            backgroundGradient_light.setCornerRadius(200);
            backgroundGradient_light.setColor(Color.parseColor("#deb8dc"));
            reaction_light.setBackground(backgroundGradient_light);
            reaction_light.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socketReactionClick("lightbulb");
                }
            });

            GradientDrawable backgroundGradient_smile = new GradientDrawable();
            backgroundGradient_smile.setCornerRadius(200);
            backgroundGradient_smile.setColor(Color.parseColor("#feca57"));
            reaction_smile.setBackground(backgroundGradient_smile);
            reaction_smile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socketReactionClick("smile");
                }
            });

            GradientDrawable backgroundGradient_thumb = new GradientDrawable();
            backgroundGradient_thumb.setCornerRadius(200);
            backgroundGradient_thumb.setColor(Color.parseColor("#2d86dd"));
            reaction_thumb.setBackground(backgroundGradient_thumb);
            reaction_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socketReactionClick("thumbs");
                }
            });

            GradientDrawable backgroundGradient_heart = new GradientDrawable();
            backgroundGradient_heart.setCornerRadius(200);
            backgroundGradient_heart.setColor(Color.parseColor("#ee5253"));
            reaction_heart.setBackground(backgroundGradient_heart);
            reaction_heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socketReactionClick("heart");
                }
            });

        }
    }

    /**
     * Sends one reaction at a time: the flag blocks repeats until the delayed runnable clears it
     * 50 ms later, and the runnable clears it only while the fragment is still attached.
     */
    void socketReactionClick(String action){
        if(!sending_reaction){
            sending_reaction = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded() && getActivity()!=null) {
                        //Actions after delay
                        sending_reaction = false;
                    }
                }
            },50);
            // The payload is the session id, the event id and the reaction name. Emitting needs
            // SocketInstance to return a socket, because there is no null check here.
            SocketInstance.getInstance().emit("room_reaction",session_id,PreferencesNorralix.getIdEvent(getActivity()),action);
            // Notifies the parent after the emit; a listener that is null from onAttach would
            // throw here.
            onReactionSentListener.reactionSent(action);
        }
    }

    /**
     * Removes a message by id from the top level or, failing that, from the first reply list
     * holding that id.
     */
    void deleteMessage(int id){
        MessageBoard message = new MessageBoard();
        message.setId(id);
        // The lookup uses a blank MessageBoard that carries only the id, so it depends on
        // MessageBoard equality matching on id for indexOf and remove to find the real entry.
        int position = messageBoardsFinal.indexOf(message);
        // A negative index means the id is not top level, so reply lists are searched and the
        // labeled break stops after the first match.
        if(position<0){
            //check replies
            out:
            for(MessageBoard message2:messageBoardsFinal){
                for(MessageBoard message_reply:message2.getBoardsReply()){
                    if(message_reply.getId() == id){
                        message2.getBoardsReply().remove(message);
                        boardMessageAdapter.notifyDataSetChanged();
                        break out;
                    }
                }
            }

        }else{
            messageBoardsFinal.remove(position);
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    /*** SOCKET ***/

    public void initSocket() {

        // Each channel is removed with off and then added with on, so calling initSocket again, as
        // the REPLIES result does, does not stack duplicate listeners.
        Socket mSocket = SocketInstance.getInstance();

        if(mSocket!=null){

            // Channel names join a prefix, the event id and session_id or board id.
            // disconnectSocket must build exactly the same strings to remove them.
            String channel_delete_message_listen = "session_delete_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(session_id);

            mSocket.off(channel_delete_message_listen);
            // Socket callbacks arrive off the main thread, so the work is posted to the UI thread
            // and checked against isAdded before touching views or lists.
            mSocket.on(channel_delete_message_listen, args -> getActivity().runOnUiThread(() -> {
                if(isAdded() && getActivity()!=null){
                    String data = String.valueOf(args[0]);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);

                        // Deletion happens only when the payload has a message key: the row is
                        // removed from the database first, then from the list.
                        if (json.has("message")) {
                            int message_id = json.getInt("message");
                            boardsMessagesDAOImplem.deleteMessage(eventDatabase, message_id);
                            deleteMessage(message_id);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));

            // Any message event on this board triggers a fetch of everything newer than last,
            // instead of reading the payload.
            String board_messages_listen = "board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(board.getId());

            mSocket.off(board_messages_listen);
            mSocket.on(board_messages_listen, args -> getActivity().runOnUiThread(() -> {
                if(isAdded() && getActivity()!=null){
                    getNewBoardMessages();
                }
            }));

            //Messages like
            String channel_like_listen = "like_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(board.getId());

            // The payload is a bare message id; a payload that is not numeric makes
            // Integer.parseInt throw inside the UI runnable.
            mSocket.off(channel_like_listen);
            mSocket.on(channel_like_listen, args -> getActivity().runOnUiThread(() -> {
                if(isAdded() && getActivity()!=null){
                    String data = String.valueOf(args[0]);
                    int message_id = Integer.parseInt(data);

                    // The count rises by one on the first top-level or reply match, is saved, and
                    // the adapter is refreshed. For example, times_liked 4 becomes 5.
                    out:
                    for (MessageBoard m: messageBoardsFinal) {
                        if (m.getId() == message_id) {
                            m.setTimes_liked(m.getTimes_liked()+1);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, m);

                            boardMessageAdapter.updateReplies();
                            boardMessageAdapter.notifyDataSetChanged();
                            break;
                        }  else {
                            for (MessageBoard reply_message: m.getBoardsReply()) {
                                if (reply_message.getId() == message_id) {
                                    reply_message.setTimes_liked(reply_message.getTimes_liked()+1);
                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, reply_message);
                                    boardMessageAdapter.updateReplies();
                                    boardMessageAdapter.notifyDataSetChanged();
                                    break out;
                                }
                            }
                        }
                    }
                }
            }));

            //Messages DISLIKE
            String message_dislike_listen = "dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(board.getId());

            mSocket.off(message_dislike_listen);
            // Mirror of the like listener: the matching message loses one from times_liked, for
            // example 5 becomes 4, and the count is saved.
            mSocket.on(message_dislike_listen, args -> getActivity().runOnUiThread(() -> {
                if(isAdded() && getActivity()!=null){
                    String data = String.valueOf(args[0]);
                    int message_id = Integer.parseInt(data);

                    out: for (MessageBoard m: messageBoardsFinal) {
                        if (m.getId() == message_id) {
                            m.setTimes_liked(m.getTimes_liked()-1);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, m);
                            boardMessageAdapter.updateReplies();
                            boardMessageAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            for (MessageBoard reply_message: m.getBoardsReply()) {
                                if (reply_message.getId() == message_id) {
                                    reply_message.setTimes_liked(reply_message.getTimes_liked()-1);
                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, reply_message);
                                    boardMessageAdapter.updateReplies();
                                    boardMessageAdapter.notifyDataSetChanged();
                                    break out;
                                }
                            }
                        }
                    }
                }
            }));

        }
    }

    /**
     * Removes the four channels that initSocket registered; the socket itself stays connected.
     */
    public void disconnectSocket() {
        Socket mSocket = SocketInstance.getInstance();

        if (mSocket != null) {
            mSocket.off("session_delete_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(session_id));
            mSocket.off("board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(board.getId()));
            mSocket.off("like_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(board.getId()));
            mSocket.off("dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + String.valueOf(board.getId()));

        }
    }

    /**
     * Listeners are removed only when the fragment is destroyed, so they stay registered while it
     * is paused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectSocket();
    }

    /**
     * Stopping the handler here ends the poll chain that onResume starts; without it each resume
     * would add another 10-second loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Reloads the board so that a join done elsewhere is reflected, refreshes the rows, then
     * schedules the first poll 10 seconds later.
     */
    @Override
    public void onResume() {
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard);
        checkJoinChannel();

        if(boardMessageAdapter!=null){
            boardMessageAdapter.notifyDataSetChanged();
        }

        super.onResume();

        // The runnable stores itself in the field and reposts itself every 10000 ms until onPause
        // removes it.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {

                // Polling fetches only when the node-channels preference is off; otherwise the
                // socket listeners bring in new messages.
                if(!PreferencesNorralix.getNodeChannels(getActivity())){
                    getNewBoardMessages();
                }

                handler.postDelayed(runnable, 10000);
            }
        }, 10000);
    }

    /**
     * Membership is an exact text match against the comma-separated users string. With users
     * "12,7,30" and id "7" the user is in; " 7" with a space would not match, and an empty string
     * yields one empty entry and no match.
     */
    public void checkJoinChannel() {
        String[] usersBoard = board.getUsers().split(",");

        boolean in = false;
        for(String i : usersBoard) {
            if(i.equals(PreferencesNorralix.getId(getActivity()))) {
                in = true;
            }
        }

        // Members see the compose bar unless chat is disabled; non-members see only the join
        // panel.
        if(in) {
            layoutJoin.setVisibility(View.GONE);
            layoutSendMessage.setVisibility(chatDisable == 1 ? View.GONE : View.VISIBLE);
        } else {
            layoutJoin.setVisibility(View.VISIBLE);
            layoutSendMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Sends board_inscribed for this board. Success updates both the screen and the stored board,
     * so later checkJoinChannel calls find the user.
     */
    private void joinChat() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONJoin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The panels switch on any server response, whatever error value
                        // parseJSONJoin read.
                        layoutJoin.setVisibility(View.GONE);
                        layoutSendMessage.setVisibility(View.VISIBLE);

                        // Appends the current id to the members string, for example "12,7" becomes
                        // "12,7,9".
                        String[] usersBoard = board.getUsers().split(",");

                        List<String> list = new ArrayList<String>(Arrays.asList(usersBoard));
                        list.add(PreferencesNorralix.getId(getActivity()));
                        board.setUsers(TextUtils.join(",",list));

                        // Writes the updated board back with the DAO insert, so that onResume's
                        // reload sees the new member.
                        boardsDAOImplem.insert(board, eventDatabase);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the join panel stays visible and the send spinner is
                        // hidden.
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        layoutSendMessage.setVisibility(View.GONE);
                        layoutJoin.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_inscribed");
                params.put("board", String.valueOf(idBoard));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses error and error_name and logs the error code; a reply without those keys throws
     * JSONException, which joinChat catches.
     */
    private void parseJSONJoin(String response) throws JSONException {

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");

        Log.e("HOLAD", "parseJSONJoin: " + error);
    }

    /**
     * With no attachment, text is sent only if it is non-blank after trimming, so "   " sends
     * nothing. With an attachment pending, it goes out as type 1 with format pdf and the trimmed
     * text as caption.
     */
    public void sendMessageBoard() {

        if (selected_base64.equals("")) {
            if (!textBoard.getText().toString().trim().equals("")) {
                sendMessageBoardId.setVisibility(View.GONE);
                spinKitViewMessages.setVisibility(View.VISIBLE);

                sendMessageChat(0, "", textBoard.getText().toString().trim(), "");
            }
        } else {
            sendMessageBoardId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);

            sendMessageChat(1, selected_base64, textBoard.getText().toString().trim(), "pdf");
        }
    }

    /**
     * Posts a message with type 0 for text or 1 for a file, the Base64 payload in file and its
     * kind in file_type. reply_of is taken from the reply_of_message field.
     */
    private void sendMessageChat(final int type, final String image, final String message, final String format) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is parsed into the list first; the send button and spinner are
                        // reset whether parsing succeeded or not.
                        try {
                            parseJSONsendMessageChat(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //[START] CONTROL DE VISTA
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        // Hides the empty-list placeholder once something has been sent.
                        spinKitViewMessages.setVisibility(View.GONE);

                        if (emptyPageMessages.getVisibility() == View.VISIBLE) {
                            emptyPageMessages.setVisibility(View.GONE);
                        }
                        //[END] CONTROL DE VISTA

                        if (PreferencesNorralix.getNodeChannels(getActivity())) {

                            // Before broadcasting, the result object is enriched with the sender's
                            // image and full name from the local attendee, left empty if the
                            // attendee is not found.
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONObject resultObject = json.getJSONObject("result");

                                String img = "";
                                String name = "";

                                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));

                                if (attendee.getId() != 0) {
                                    img = attendee.getImg(getActivity());
                                    name = attendee.getName(getActivity()) +  " " + attendee.getLastName(getActivity());
                                }

                                // The edited result object replaces the old result key, and the
                                // whole reply is turned back into a string for the socket.
                                resultObject.put("user_image", img);
                                resultObject.put("user_name", name);

                                json.remove("result");

                                json.put("result", resultObject);

                                response = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Emits the full enriched reply with the board id and event id.
                            Socket mSocket = SocketInstance.getInstance();
                            mSocket.emit("send_board", response, board.getId(), PreferencesNorralix.getIdEvent(getActivity()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        //[START] CONTROL DE VISTA
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                        //[END] CONTROL DE VISTA
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Every post carries the same fields; text posts send empty file and file_type.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os", "android");
                params.put("message", message);
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token", tokenShared);
                params.put("type", String.valueOf(type));
                params.put("file", image);
                params.put("file_type", format);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 builds a MessageBoard from result, stores it, appends it and clears the compose
     * state. On any other error nothing changes, and the send button was already reset by the
     * caller.
     */
    private void parseJSONsendMessageChat(String response) throws JSONException {

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");
        // getString on a nested JSON object returns its JSON text, which is parsed again just
        // below.
        String result = jObj.getString("result");


        if(error == 0) {

            //añado el mensaje cuando se pulsa el boton de enviar
            JSONObject messageObject = new JSONObject(result);

            MessageBoard message = new MessageBoard();
            int id = messageObject.getInt("id");
            int user = messageObject.getInt("user");
            String messages = messageObject.getString("message");
            String date = messageObject.getString("date");
            int reply_of = messageObject.getInt("reply_of");
            int times_liked = messageObject.getInt("times_liked");
            int liked = messageObject.getInt("liked");
            int type = messageObject.getInt("type");
            String file = messageObject.getString("file");

            message.setId(id);
            message.setUser(user);
            message.setMessage(messages);
            message.setDate(date);
            message.setId_board(idBoard);
            // A message the user just sent is stored as already read.
            message.setReaded(1);
            message.setReply_of(reply_of);
            message.setTimes_liked(times_liked);
            message.setLiked(liked);
            message.setType(type);
            message.setFile(file);

            if (messageObject.has("thumb")) {
                message.setThumb(messageObject.getString("thumb"));
            }

            // Stored before it is shown, so the local table and the list agree.
            boardsMessagesDAOImplem.insert(message, eventDatabase);

            // addMessage also raises last to this id when it is higher, so the next poll does not
            // fetch the message again.
            addMessage(message);

            textBoard.setText("");
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);
            pdf_layout.setVisibility(View.GONE);
            selected_base64 = "";
            setMessageReaded();

        }
    }

    /**
     * Adds one message at the end (n is true), scrolls to the bottom and raises last when the new
     * id is higher.
     */
    public void addMessage(MessageBoard item) {

        ArrayList<MessageBoard> msgs = new ArrayList<>();
        msgs.add(item);

        // Goes through loadMessages2 so that a reply lands under its parent rather than at the top
        // level.
        loadMessages2(msgs, true);

        layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
        boardMessageAdapter.updateReplies();
        boardMessageAdapter.notifyDataSetChanged();

        if (item.getId() > last) {
            last = item.getId();
        }
    }

    /**
     * Handles results only when the result code is RESULT_OK; a cancelled camera, gallery or
     * replies screen changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case CAMERA:

                    // mCurrentPhotoPath is set by createImageFile before the camera is launched,
                    // and kept in the saved state if this fragment is recreated meanwhile.
                    File imgFile = new File(mCurrentPhotoPath);
                    Bitmap myBitmap = null;

                    try {
                        // Reads the full-size photo that the camera wrote to the temp file; a read
                        // failure leaves the bitmap null and nothing is sent.
                        myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(imgFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (myBitmap != null) {
                        // Scaled so its longer side is 1200 px, then JPEG-encoded and sent with
                        // empty text as type 1.
                        String encodedImage = BitMapToString(scaleDown(myBitmap, 1200, true));

                        spinKitViewMessages.setVisibility(View.VISIBLE);

                        sendMessageChat(1, encodedImage, "", "image");
                    }
                    break;
                // Gallery results carry the image URI in the intent data; a missing intent is
                // ignored.
                case GALLERY:
                    if (data != null) {
                        Uri contentURI = data.getData();

                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                            // Scaled the same way as camera photos before encoding.
                            bitmap = scaleDown(bitmap, 1200, true);

                            String encodedImage = BitMapToString(bitmap);
                            spinKitViewMessages.setVisibility(View.VISIBLE);

                            sendMessageChat(1, encodedImage, "", "image");


                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // Coming back from the replies screen, listeners are registered again and its new
                // and deleted messages are merged.
                case REPLIES:

                    initSocket();

                    // Returned messages are appended with n true, and last is raised to the
                    // highest id among them.
                    if (data.hasExtra("messages")) {

                        ArrayList<MessageBoard> messages = (ArrayList<MessageBoard>) data.getSerializableExtra("messages");
                        loadMessages2(messages, true);
                        boardMessageAdapter.updateReplies();
                        boardMessageAdapter.notifyDataSetChanged();

                        for (MessageBoard msg: messages) {
                            if (msg.getId() > last) {
                                last = msg.getId();
                            }
                        }
                        setMessageReaded();
                    }

                    // Each returned deleted id is removed with deleteMessage, which searches the
                    // top level first and then the reply lists.
                    if (data.hasExtra("deleted")) {
                        ArrayList<Integer> mIDS = (ArrayList<Integer>) data.getSerializableExtra("deleted");
                        for (Integer id: mIDS) {
                            deleteMessage(id);
                        }
                    }
                    break;

                // Gets a display name for the picked document, from the provider's DISPLAY_NAME
                // column for content URIs or the file name for file URIs, then reads and encodes
                // its bytes.
                case PDF:
                    Uri uri = data.getData();
                    String uriString = uri.toString();
                    File myFile = new File(uriString);
                    String displayName = "";

                    myFile.getAbsolutePath();

                    // The cursor is closed in finally even when the query or the read throws.
                    if (uriString.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (uriString.startsWith("file://")) {
                        displayName = myFile.getName();
                    }

                    // try-with-resources closes the stream; if reading or encoding fails, the
                    // attachment bar stays hidden and nothing is stored.
                    try (InputStream iStream = getActivity().getContentResolver().openInputStream(uri)) {
                        byte[] inputData = readBytes(iStream);

                        // Base64.DEFAULT inserts line breaks, and sendMessageBoard sends this text
                        // later.
                        selected_base64 = Base64.encodeToString(inputData, Base64.DEFAULT);

                        pdf_layout.setVisibility(View.VISIBLE);
                        pdf_text.setText(displayName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case DOC:

                    break;
            }
        }
    }


    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1. It does not
     * close the stream, and an empty stream gives an empty array.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Only len bytes are written on each pass, because the last read usually fills only part
        // of the buffer.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Asks for the page before the from cursor. From 0 the reply holds the newest page and usually
     * a new from for the next, older page.
     */
    private void getBoardsMessages() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing and database inserts run on AsyncLoad's background thread; the
                        // list is changed only in onPostExecute.
                        new AsyncLoad().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast needs an attached fragment, but the spinners are reset in any
                        // case.
                        if(isAdded() && getActivity()!=null) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }

                        spinKitView.setVisibility(View.GONE);
                        if(refreshLayout!=null){
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "channel_get_messages");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("from", String.valueOf(from));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses a history page off the main thread and merges it into the list on the main thread.
     */
    private class AsyncLoad extends AsyncTask<String, String, ArrayList<MessageBoard>> {

        /**
         * A malformed reply gives an empty list, so onPostExecute still stops the spinners and
         * enables refresh.
         */
        @Override
        protected ArrayList<MessageBoard> doInBackground(String... params) {
            try {
                return parseJSONgetBoardsMessages(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        /**
         * Older messages are put in front of the list, then the adapter is told either to redraw
         * everything or only about the inserted range.
         */
        @Override
        protected void onPostExecute(ArrayList<MessageBoard> messageBoardsActivity) {
            super.onPostExecute(messageBoardsActivity);

            spinKitView.setVisibility(View.GONE);
            // Counts taken before merging, so that the number of new top-level rows can be worked
            // out afterwards.
            int position_initial = messageBoardsFinal.size();

            boolean first_load = messageBoardsFinal.size() == 0;
            int id_end = 0;
            if(messageBoardsFinal.size()>0){
                id_end = messageBoardsFinal.get(0).getId();
            }

            // With n false each message goes to index 0 in turn, so a page [A, B, C] put into an
            // empty list ends as [C, B, A].
            loadMessages2(messageBoardsActivity, false);

            // On the first load the list jumps to its last row; later pages keep the scroll
            // position because only inserted rows are announced.
            if(first_load){
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
            }else{
                // For example, 20 rows before and 35 after means 15 rows inserted at position 0.
                // Replies added under existing rows do not change this count.
                boardMessageAdapter.notifyItemRangeInserted(0,messageBoardsFinal.size()-position_initial);
                boardMessageAdapter.updateReplies();
            }

            if (messageBoardsFinal.size() > 0) {
                emptyPageMessages.setVisibility(View.GONE);
            } else {
                emptyPageMessages.setVisibility(View.VISIBLE);
            }

            // Refresh is enabled from here on, and each shown page marks the board as read on the
            // server.
            refresh_enabled = true;
            if(refreshLayout!=null){
                refreshLayout.setRefreshing(false);
            }
            setMessageReaded();
        }
    }

    /**
     * Updates from and last from the reply, then turns each result into a MessageBoard and stores
     * it. This runs on AsyncLoad's background thread.
     */
    private ArrayList<MessageBoard> parseJSONgetBoardsMessages(String response) throws JSONException {

        ArrayList<MessageBoard> messageBoardsActivity = new ArrayList<>();

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");
        // Only a positive from replaces the cursor, so a missing key or 0 keeps the previous page
        // position.
        if (jObj.has("from")) {
            int new_from = jObj.getInt("from");
            if(new_from>0){
                from = new_from;
            }
        }
        // last only moves upward, so a history page cannot lower the poll cursor.
        if (jObj.has("last")) {
            int new_last = jObj.getInt("last");
            if(new_last>last){
                last = new_last;
            }
        }

        // A non-zero error returns an empty list, even though from and last may already have been
        // updated.
        if (error == 0) {
            JSONArray jsonArray = jObj.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageObject = jsonArray.getJSONObject(i);

                MessageBoard messageBoard = new MessageBoard();
                int id = messageObject.getInt("id");
                int user = messageObject.getInt("user");
                String message = messageObject.getString("message");
                String date = messageObject.getString("date");
                int reply_of = messageObject.getInt("reply_of");
                int times_liked = messageObject.getInt("times_liked");
                int liked = messageObject.getInt("liked");
                int type = messageObject.getInt("type");
                String file = messageObject.getString("file");

                if (messageObject.has("format")) {
                    messageBoard.setFormat(messageObject.getString("format"));
                }

                messageBoard.setFile(file);
                messageBoard.setType(type);

                messageBoard.setId(id);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);
                messageBoard.setDate(date);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);
                if (messageObject.has("thumb")) {
                    messageBoard.setThumb(messageObject.getString("thumb"));
                }

                // Each message is stored while it is parsed, before the list is merged on the UI
                // thread.
                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
                messageBoardsActivity.add(messageBoard);
            }
        }
        return messageBoardsActivity;
    }

    /**
     * Merges messages into the list: top-level ones are appended when n is true or put at the
     * front otherwise, and replies go to the front of their parent's reply list. Replies whose
     * parent is absent are kept in not_found.
     */
    private void loadMessages2(ArrayList<MessageBoard> messageBoardsActivity,boolean n) {

        //[START] CARGA LOS MENSAJES INMEDIATAMENTE
        for (MessageBoard value : messageBoardsActivity) {

            if (value.getReply_of() == 0) { //si message no tiene ningun mensaje como respuesta

                // contains depends on MessageBoard equality, so an equal message already listed is
                // skipped.
                if (messageBoardsFinal.contains(value)) {

                } else {
                    //Grupo de mensajes base que realizan replies
                    if(n){
                        messageBoardsFinal.add(value);
                    }else{
                        messageBoardsFinal.add(0, value);
                    }
                }

            } else { //si es una respuesta a algún mensaje
                // A reply counts as placed as soon as any top-level message has its reply_of id,
                // even when it was already in that reply list.
                boolean added = false;
                for (MessageBoard m : messageBoardsFinal) {
                    if (value.getReply_of() == m.getId()) {
                        added = true;
                        if (m.getBoardsReply().contains(value)) {

                        } else {
                            //nuevos mensajes de respuesta
                            m.getBoardsReply().add(0, value);
                        }
                    }
                }
                // Parentless replies wait in not_found so a later page that brings their parent
                // can attach them.
                if (!added) {
                    not_found.add(value);
                }
            }
        }
        //[END] CARGA LOS MENSAJES INMEDIATAMENTE

        addNotFoundMessages();
    }

    /**
     * Retries the waiting replies against the current list, marks the ones that found a parent
     * through setAdded(1), and keeps only those still at 0.
     */
    private void addNotFoundMessages() {
        ////[START] BUSCAMOS LOS REPLY_OF QUE HAN SIDO ENCONTRADOS
        for (MessageBoard value : not_found) {
            if (value.getReply_of() == 0) {
                if (messageBoardsFinal.contains(value)) {

                } else {
                    //Grupo de mensajes base que realizan replies
                    messageBoardsFinal.add(0, value);
                }
            } else { //si es una respuesta a algún mensaje

                // For example, a reply to id 10 kept from an earlier page is placed now if this
                // page brought message 10.
                for (MessageBoard m : messageBoardsFinal) {

                    if (value.getReply_of() == m.getId()) {

                        if (m.getBoardsReply().contains(value)) {
                            value.setAdded(1);
                        } else {
                            value.setAdded(1);
                            //nuevos mensajes de respuesta
                            m.getBoardsReply().add(0, value);
                        }
                    }
                }
            }
        }
        ////[END] BUSCAMOS LOS REPLY_OF QUE HAN SIDO ENCONTRADOS

        ArrayList<MessageBoard> new_array = new ArrayList<MessageBoard>();

        // The list is rebuilt instead of removed from inside the loop, which would break the
        // for-each iteration.
        for(MessageBoard message:not_found){
            if(message.getAdded() == 0){
                new_array.add(message);
            }
        }

        not_found.clear();
        not_found.addAll(new_array);
    }

    //Borrar el mensaje
    public void deleteMessageBoard(int idBoard, final MessageBoard item) {

        // Posts channel_delete_message for the given channel and the item's id; the idBoard
        // parameter hides the field of the same name.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/channel.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs only while the fragment is attached, since it touches views
                        // and the adapter.
                        if(isAdded() && getActivity()!=null){
                            try {
                                parseJSONdeleteMessage(response, item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity()!=null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "channel_delete_message");

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("channel", String.valueOf(idBoard));
                params.put("message", String.valueOf(item.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 removes the message from the database, tells the socket, and removes it from its
     * parent's reply list or from the top level. Any other error shows the no-internet toast.
     */
    private void parseJSONdeleteMessage(String response, MessageBoard item) throws JSONException {

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");

        if (error == 0) {
            boardsMessagesDAOImplem.deleteMessage(eventDatabase, item.getId());

            Socket mSocket = SocketInstance.getInstance();
            // The deletion is emitted once for the message and once for each of its replies, so
            // that listeners of the session channel remove them all.
            mSocket.emit("session_delete_message", session_id, PreferencesNorralix.getIdEvent(getActivity()), item.getId());

            for (MessageBoard value : item.getBoardsReply()) {
                mSocket.emit("session_delete_message", session_id, PreferencesNorralix.getIdEvent(getActivity()), value.getId());
            }

            // A message with a parent is removed from the first top-level message whose id matches
            // its reply_of.
            if (item.getReply_of() != 0) {
                for (MessageBoard value : messageBoardsFinal) {
                    if (value.getId() == item.getReply_of()) {
                        value.getBoardsReply().remove(item);
                        break;
                    }
                }
            } else {
                messageBoardsFinal.remove(item);
            }

            boardMessageAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Fetches messages newer than last; it is used by the poll and by the board socket event.
     */
    private void getNewBoardMessages() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetNewBoardMessages(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The board is marked read after every poll reply, whether or not it held
                        // new messages.
                        setMessageReaded();
                    }
                },
                new Response.ErrorListener() {
                    // Poll failures are ignored, and the next tick tries again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "channel_get_news");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("last", String.valueOf(last));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Raises last from the reply, stores each new message and, if there were any, appends them and
     * scrolls to the bottom.
     */
    private void parseJSONgetNewBoardMessages(String response) throws JSONException {

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");


        // last is raised before the results are read, so the next poll starts after this batch
        // even if a message fails to parse.
        if (jObj.has("last")) {
            int new_last = jObj.getInt("last");
            if(new_last>last){
                last = new_last;
            }
        }

        if (error == 0) {
            ArrayList<MessageBoard> new_messages = new ArrayList<>();

            JSONArray jsonArray = jObj.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageObject = jsonArray.getJSONObject(i);

                MessageBoard messageBoard = new MessageBoard();
                int id = messageObject.getInt("id");
                int user = messageObject.getInt("user");
                String message = messageObject.getString("message");
                String date = messageObject.getString("date");
                int reply_of = messageObject.getInt("reply_of");
                int times_liked = messageObject.getInt("times_liked");
                int liked = messageObject.getInt("liked");
                int type = messageObject.getInt("type");
                String file = messageObject.getString("file");
                if (messageObject.has("format")) {
                    messageBoard.setFormat(messageObject.getString("format"));
                }

                messageBoard.setFile(file);
                messageBoard.setType(type);
                messageBoard.setId(id);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);
                messageBoard.setDate(date);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);
                if (messageObject.has("thumb")) {
                    messageBoard.setThumb(messageObject.getString("thumb"));
                }

                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
                new_messages.add(messageBoard);
            }
            // An empty result changes nothing, so a quiet poll does not reset the scroll position.
            if (new_messages.size() > 0) {
                loadMessages2(new_messages,true);

                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
            }

        }
    }

    //Marcar todos los mensajes como leidos
    private void setMessageReaded() {

        // Sends board_set_readed for this board; on success the board's unread flag is cleared in
        // the board list screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("readedHe", "onResponse: " + response);

                        try {
                            parseJSONsetMessageReaded(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_set_readed");
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 sets readed to 0 for this board in the board list's static array and refreshes
     * its adapter.
     */
    private void parseJSONsetMessageReaded(String response) throws JSONException {

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");

        if (error == 0) {
            ArrayList<Board> tempList = new ArrayList<>();

            // Skipped while the board list has not been created; a non-null list is assumed to
            // come with its adapter.
            if(MapBoardFragment.boardArrayList != null) {
                for (int i = 0; i < MapBoardFragment.boardArrayList.size(); i++) {
                    if (MapBoardFragment.boardArrayList.get(i).getId() == idBoard) {
                        MapBoardFragment.boardArrayList.get(i).setReaded(0);
                    }
                }

                //Update NewBoardRecyclerAdapter
                tempList.addAll(MapBoardFragment.boardArrayList);
                // The list is copied, cleared and filled again from the copy before the adapter is
                // notified.
                MapBoardFragment.boardArrayList.clear();
                MapBoardFragment.boardArrayList.addAll(tempList);

                MapBoardFragment.newBoardRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts the chosen like or unlike action for one message. The local count changes only after
     * the server accepts it.
     */
    private void likeMessageBoard(final String action, final MessageBoard msg) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONlikeMessageBoard(response, action, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("message_id", String.valueOf(msg.getId()));
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 emits the matching socket event when node channels are on, then flips the liked
     * flag and moves the count by one.
     */
    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard msg) throws JSONException {

        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");

        if (error == 0) {

            if (PreferencesNorralix.getNodeChannels(getActivity())) {
                Socket mSocket = SocketInstance.getInstance();

                if (action.equals(action_like)) {
                    mSocket.emit("like_board_message", msg.getId(), board.getId(), PreferencesNorralix.getIdEvent(getActivity()));
                } else if (action.equals(action_unlike)) {
                    mSocket.emit("dislike_board_message", msg.getId(), board.getId(), PreferencesNorralix.getIdEvent(getActivity()));
                }
            }

            // The liked flag is read again here, so it must not have changed since the request was
            // sent: 0 becomes liked with count +1, anything else becomes unliked with count -1.
            if (msg.getLiked() == 0) {
                clickLikeMsg(msg, 1,1);

            } else {
                clickLikeMsg(msg, 0,-1);
            }
        }
    }

    /**
     * Saves the new liked flag by id, then finds the message among top-level rows or their replies
     * and applies the count change, for example 3 with minus -1 gives 2.
     */
    public void clickLikeMsg(MessageBoard msg, int liked, int minus) {
        boardsMessagesDAOImplem.likeMessage(eventDatabase, msg.getId(), liked);

        //Update likes en reply_message de padre

        for (MessageBoard m: messageBoardsFinal) {
            if (m.getId() == msg.getId()) {
                m.setLiked(liked);
                m.setTimes_liked(m.getTimes_liked() + minus);
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, m);

            } else {
                for (MessageBoard reply_message: m.getBoardsReply()) {
                    if (reply_message.getId() == msg.getId()) {
                        reply_message.setLiked(liked);
                        reply_message.setTimes_liked(reply_message.getTimes_liked() + minus);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, reply_message);
                    }
                }
            }


            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The attach button goes through the camera permission check before the picker appears, even
     * for the gallery option.
     */
    public void openDocuments() {
        checkPermisionCamera();
    }

    private void checkPermisionCamera() {
        // Request code 999 must match the case in onRequestPermissionsResult; when permission is
        // already granted the dialog opens at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},999);
        }else {
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999:
                // The picker opens only when the first result is granted; a denial leaves the
                // screen as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
                break;
        }
    }

    /**
     * Builds the option list from the board flags and dispatches on the chosen label's text.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());

        final ArrayList<String> arrayList = new ArrayList<>();

        // Camera and gallery options are listed only when the board allows images.
        if (board.getChat_images() == 1) {
            arrayList.add(getString(R.string.sheet_camera));
            arrayList.add(getString(R.string.sheet_cameraRoll));
        }

        if (board.getChat_pdf() == 1) {

        }

        CharSequence[] charSequence = arrayList.toArray(new CharSequence[arrayList.size()]);

        pictureDialog.setItems(charSequence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen option is found by comparing its label with the string resources, so
                // labels must stay unique.
                String value = arrayList.get(which);

                if (value.equals(getString(R.string.sheet_camera))) {
                    takePhotoFromCamera();
                } else if (value.equals(getString(R.string.sheet_cameraRoll))) {
                    choosePhotoFromGallary();
                } else if (value.equals(getString(R.string.sheet_pdf))) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), PDF);
                }
            }
        });

        pictureDialog.show();
    }

    /**
     * Opens the system picker on external image media; the result comes back under GALLERY.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no app can handle the capture intent, or when the temp file cannot
        // be created.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch(IOException ex) {

            }

            if(photoFile != null) {
                // The file is exposed through the FileProvider with this authority, so the camera
                // app can write the full-size photo to it.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.norralix.brand2019.provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, CAMERA);
            }
        }
    }

    /**
     * Creates an empty JPEG temp file in the app's external pictures folder and saves its path for
     * the CAMERA result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts generated characters between the prefix and the suffix, so two
        // captures in the same second still get different files.
        File image = File.createTempFile(imageFileName,  /* prefix */ ".jpg", /* suffix */ storageDir /* directory */ );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takeDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent, DOC);
    }

    /**
     * Compresses at JPEG quality 100 into memory and Base64-encodes the bytes with line breaks,
     * matching the file field of sendMessageChat.
     */
    public String BitMapToString(Bitmap bitmapp) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmapp.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] ba = bao.toByteArray();
        String ss = Base64.encodeToString(ba, Base64.DEFAULT);
        return ss;
    }

    /**
     * Scales by the smaller of the two ratios so that the longer side becomes maxImageSize:
     * 4000x3000 at 1200 gives ratio 0.3 and 1200x900. Smaller images grow, for example 600x400
     * gives ratio 2 and 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());

        // Rounding can move a side by one pixel from the exact ratio; the aspect ratio is
        // otherwise kept.
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);

        return newBitmap;
    }

    /**
     * Implemented by the parent fragment; it receives the reaction name right after it is emitted
     * on the socket.
     */
    public interface onReactionSentListener{
        void reactionSent(String reaction);
    }
}
