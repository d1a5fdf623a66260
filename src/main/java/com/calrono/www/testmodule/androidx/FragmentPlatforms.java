package com.calrono.www.testmodule.androidx;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrono.www.R;
import com.calrono.www.platforms.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FragmentPlatforms extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate; both must use the same string or the column
     * count falls back to 1.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPlatforms() {
    }

    public static FragmentPlatforms newInstance(int columnCount) {
        FragmentPlatforms fragment = new FragmentPlatforms();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without the key yields 0, which onCreateView treats the same as 1 and shows
            // a single-column list.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_platforms_list_androidx, container, false);

        // Set the adapter
        RecyclerView rlPlatforms = view.findViewById(R.id.rl_list);
        Context context = view.getContext();
        // Any count of 1 or less gets a plain vertical list; only 2 and above build a grid with
        // that many columns.
        if (mColumnCount <= 1) {
            rlPlatforms.setLayoutManager(new LinearLayoutManager(context));
        } else {
            rlPlatforms.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        List<Platform> items = new ArrayList<>();
        // One row per Platform constant, in declaration order; adding a constant adds a row with
        // no other change here.
        for (Platform p : Platform.values()) {
            items.add(p);
        }
        // The listener comes from onAttach, which runs before onCreateView, so the adapter gets
        // the host activity.
        rlPlatforms.setAdapter(new AdapterPlatformsRecyclerView(items, mListener));
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching fails at once, rather than a later
        // click hitting a missing callback.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to an activity it no longer belongs
        // to.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Platform item);
    }

}
