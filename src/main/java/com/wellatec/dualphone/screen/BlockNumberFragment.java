/*
 * Shows the blocked numbers stored in BlockNumberDBAdapter in a RecyclerView and lets the user add
 * or delete them. Building the view loads the list from the database and picks the row layout and
 * app-bar colors from MainActivity.idTheme. DialogAddBlockNumber calls back into addNumber, and
 * the adapter calls back into remove, which asks for confirmation first. After each successful
 * database change the whole list is re-read and handed to the adapter again.
 */
package com.wellatec.dualphone.screen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.adapter.BlockNumberAdapter;
import com.wellatec.dualphone.adapter.IBlockNumber;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.BlockNumberDBAdapter;
import com.wellatec.dualphone.model.BlockNumber;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.widget.BaseFragment;
import com.wellatec.dualphone.widget.DialogAddBlockNumber;
import com.wellatec.dualphone.widget.DialogMessage;
import com.wellatec.dualphone.widget.IAdd;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as this to both DialogAddBlockNumber and BlockNumberAdapter, which is how they reach
 * addNumber and remove.
 */
public class BlockNumberFragment extends BaseFragment implements IAdd, IBlockNumber {

    private TextView tvTitle;
    private CardView appbar;

    private DialogAddBlockNumber dialogAdd;
    private ImageButton btnAddBlock;
    private RecyclerView rvBlockNumber;

    private MyAnimation anim;
    private DialogMessage dialogMessage;

    /**
     * Replaced rather than changed each time the database is re-read, so the adapter has to be
     * given the new reference.
     */
    private List<BlockNumber> list;
    private BlockNumberAdapter adapter;
    private BlockNumberDBAdapter db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_block, container, false);

        initView(view);

        return view;
    }

    /**
     * Order matters here: the title, app bar and add button must be found before changeTheme
     * styles them, and the list must be loaded before changeTheme builds the adapter around it.
     */
    private void initView(View view) {
        // init DB
        db = new BlockNumberDBAdapter(getContext());

        // init animation
        anim = new MyAnimation(getContext());

        // ID
        appbar = view.findViewById(R.id.appbar);
        tvTitle = view.findViewById(R.id.tv_title);

        // init dialog add
        dialogAdd = new DialogAddBlockNumber(this);
        btnAddBlock = view.findViewById(R.id.btn_add_block);
        btnAddBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAddBlock.startAnimation(anim.getScaleBounce());
                // show dialog add
                dialogAdd.show();
            }
        });

        // rv
        rvBlockNumber = view.findViewById(R.id.rv_block);
        rvBlockNumber.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBlockNumber.setLayoutManager(manager);

        // set divider
        DividerItemDecoration mDivider = new DividerItemDecoration(getContext(), manager.getOrientation());
        // setDrawable rejects null, so MainActivity.dividerDrawable has to be assigned before this
        // view is built.
        mDivider.setDrawable(MainActivity.dividerDrawable);
        rvBlockNumber.addItemDecoration(mDivider);

        // Initial List & Adapter
        list = new ArrayList<BlockNumber>();
        // Replaces the empty ArrayList just created with the list read from the database.
        initList();

        // init adapter
        changeTheme();

        // set adapter
        rvBlockNumber.setAdapter(adapter);
    }

    /**
     * Theme ids fall into three groups. Cloud and green-number get a transparent, flat app bar
     * with black text. Yellow-pink bar, white and cartoon get a white bar at elevation 1. Any
     * other id uses the white-text row layout on a transparent bar.
     */
    private void changeTheme() {
        switch (MainActivity.idTheme) {
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_GREEN_NUMBER:
                adapter = new BlockNumberAdapter(this, R.layout.item_block_number, list);
                // set theme check calling
                setTheme_Appbar(Color.TRANSPARENT, Color.BLACK, 0);
                break;

            case DialTheme.THEME_YELLOWPINK_BAR:
            case DialTheme.THEME_WHITE:
            case DialTheme.THEME_CARTOON:
                adapter = new BlockNumberAdapter(this, R.layout.item_block_number, list);
                // set theme check calling
                setTheme_Appbar(Color.WHITE, Color.BLACK, 1);
                break;

            default:
                adapter = new BlockNumberAdapter(this, R.layout.item_block_number_white, list);
                // set theme check calling
                setTheme_Appbar(Color.TRANSPARENT, Color.WHITE, 0);
                break;
        }
    }

    private void initList() {
        list = db.getListBlockNumber();
    }

    /**
     * The adapter keeps the old list reference, so after initList swaps in a fresh list it must be
     * passed back through setList before notifyDataSetChanged redraws every row.
     */
    private void resetAdapter() {
        initList();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    private void setTheme_Appbar(int background, int textColor, float elevation) {
        appbar.setBackgroundDrawable(new ColorDrawable(background));
        appbar.setCardElevation(elevation);

        // Only black is tested, so any other text color gets the white title and the white add
        // icon.
        if (textColor == Color.BLACK) {
            // set text color black
            tvTitle.setTextColor(Color.BLACK);

            // set icon add black
            btnAddBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black));
        } else {
            // set text color white
            tvTitle.setTextColor(Color.WHITE);

            // set icon add white
            btnAddBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white));
        }
    }

    @Override
    public void addNumber(Contact contact) {
        BlockNumber number = new BlockNumber(contact.getName(), contact.getNumber());
        // A result of 0 from addBlockNumber is treated as failure; any other value counts as added
        // and triggers a reload.
        if (db.addBlockNumber(number) == 0) {
            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
        } else {
            // reset adapter
            resetAdapter();
            Toast.makeText(getContext(), "Added!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void remove(final int id, final String name) {

        // A new confirmation dialog is built on each call, and its listener reaches it through the
        // dialogMessage field to hide it once the delete has been tried.
        dialogMessage = new DialogMessage(getContext(), name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // del
                if (db.remove(id) == 0) {
                    // A result of 0 from db.remove counts as failure. The dialog is hidden either
                    // way, but the list is reloaded only on success.
                    Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                    dialogMessage.hide();
                } else {
                    // reset adapter
                    resetAdapter();
                    Toast.makeText(getContext(), "Removed " + name + "!", Toast.LENGTH_SHORT).show();
                    dialogMessage.hide();
                }
            }
        });

        dialogMessage.show();
    }
}
