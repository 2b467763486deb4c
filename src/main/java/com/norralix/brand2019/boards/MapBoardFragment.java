package com.norralix.brand2019.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agendaStream.AgendaBoardFragment;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.BoardsDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.Sort.SortBoards;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The event's chat channels (boards not tied to a session), unread ones first. Private channels
 * are listed only to their members. A tap opens the channel's chat in content_map. The list and
 * its adapter are static so a chat can clear a channel's unread count here.
 */
public class MapBoardFragment extends Fragment {

    public static ArrayList<Board> boardArrayList;
    public static RecyclerView.Adapter newBoardRecyclerAdapter;

    private BoardsDAOImplem boardsDAOImplem;
    private EventDatabase eventDatabase;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage noBoards;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_board, container, false);

        DAOFactory daoFactory = new DAOFactory();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        refreshLayout = view.findViewById(R.id.swipeRefreshBoards);
        spinKitView = view.findViewById(R.id.spin_kit_boards);
        noBoards = view.findViewById(R.id.no_boards);

        boardArrayList = new ArrayList<>();
        newBoardRecyclerAdapter = new BoardAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.listBoards);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(newBoardRecyclerAdapter);

        refreshLayout.setOnRefreshListener(this::getBoards);

        // The stored channels show at once; the server's copy (with fresh unread counts) follows.
        new loadBoards().execute();
        spinKitView.setVisibility(View.VISIBLE);
        getBoards();
        return view;
    }

    private void openBoard(Board board) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_map, AgendaBoardFragment.newInstance(board, 0, 0));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void getBoards() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", response -> {
            if (isAdded() && getActivity() != null)
                new parseBoards().execute(response);
        }, error -> {
            if (isAdded() && getActivity() != null) {
                refreshLayout.setRefreshing(false);
                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Same keys as the other board_get_channels readers; the table is replaced on success. */
    private void parseJSONgetBoards(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        reader.getString("error_name");
        reader.getInt("total");
        if (error == 0) {
            boardsDAOImplem.delete(eventDatabase);
            JSONArray boardsList = reader.getJSONArray("results");
            for (int i = 0; i < boardsList.length(); i++) {
                JSONObject item = boardsList.getJSONObject(i);
                Board board = new Board();
                board.setId(item.getInt("id"));
                board.setName(item.getString("name"));
                board.setDesc(item.getString("description"));
                board.setColor(item.getString("color"));
                board.setIcon(item.getString("icon"));
                board.setImage(item.getString("image"));
                board.setUnableChat(item.getInt("chat_disabled"));
                board.setPrivate(item.getInt("private"));
                board.setN_users(item.getInt("n_users"));
                board.setN_messages(item.getInt("n_messages"));
                board.setReaded(item.getInt("n_news"));
                board.setChat_images(item.getInt("chat_images"));
                board.setChat_pdf(item.getInt("chat_pdf"));
                board.setIn_session(item.getInt("in_session"));
                JSONArray usersArray = item.getJSONArray("users");
                ArrayList<String> users = new ArrayList<>();
                for (int x = 0; x < usersArray.length(); x++)
                    users.add(String.valueOf(usersArray.getInt(x)));
                board.setUsers(TextUtils.join(",", users));
                board.setOrder(i + 1);
                boardsDAOImplem.insert(board, eventDatabase);
            }
        }
    }

    private class parseBoards extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetBoards(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (isAdded() && getActivity() != null)
                new loadBoards().execute();
        }
    }

    private class loadBoards extends AsyncTask<String, String, ArrayList<Board>> {
        @Override
        protected ArrayList<Board> doInBackground(String... strings) {
            String me = PreferencesNorralix.getId(getActivity());
            ArrayList<Board> visible = new ArrayList<>();
            for (Board board : boardsDAOImplem.boards(eventDatabase))
                if (board.getPrivate() != 1 || Arrays.asList(board.getUsers().split(",")).contains(me))
                    visible.add(board);
            Collections.sort(visible, new SortBoards());
            return visible;
        }

        @Override
        protected void onPostExecute(ArrayList<Board> boards) {
            if (!isAdded() || getActivity() == null)
                return;
            refreshLayout.setRefreshing(false);
            spinKitView.setVisibility(View.GONE);
            boardArrayList.clear();
            boardArrayList.addAll(boards);
            newBoardRecyclerAdapter.notifyDataSetChanged();
            noBoards.setVisibility(boards.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final CircleImageView image;
            final TextView name, desc, users, news;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.board_item_image);
                name = view.findViewById(R.id.board_item_name);
                desc = view.findViewById(R.id.board_item_desc);
                users = view.findViewById(R.id.board_item_users);
                news = view.findViewById(R.id.board_item_news);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_board, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Board board = boardArrayList.get(position);
            holder.name.setText(board.getName());
            holder.desc.setText(board.getDesc());
            holder.desc.setVisibility(board.getDesc() == null || board.getDesc().equals("") ? View.GONE : View.VISIBLE);
            holder.users.setText(String.valueOf(board.getN_users()));

            String image = board.getImage() != null && !board.getImage().equals("") ? board.getImage() : board.getIcon();
            if (image != null && !image.equals(""))
                Picasso.get().load(image).into(holder.image);
            else
                holder.image.setImageResource(R.drawable.ic_group);

            // readed holds the number of unread messages.
            if (board.getReaded() > 0) {
                holder.news.setVisibility(View.VISIBLE);
                holder.news.setText(String.valueOf(board.getReaded()));
                GradientDrawable badge = (GradientDrawable) holder.news.getBackground().mutate();
                badge.setColor(parseColor(board.getColor()));
            } else {
                holder.news.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> openBoard(board));
        }

        @Override
        public int getItemCount() {
            return boardArrayList.size();
        }
    }

    /** The channel's colour ("#RRGGBB" or "RRGGBB"), the event colour when it has none. */
    private int parseColor(String color) {
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return PreferencesNorralix.getColor(getActivity());
        }
    }
}
