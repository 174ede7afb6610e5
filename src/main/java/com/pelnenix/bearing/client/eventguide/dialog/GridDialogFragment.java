/*
 * Shows a grid of choices built from the titles, image resources and column count in the
 * arguments. A tap closes the dialog and passes the picked position to the grid delegate. It
 * extends AlertDialogFragment but replaces onCreateDialog, so it has none of that class's buttons
 * or texts.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * A titled grid of choices (image above title); the delegate hears the position of the one picked. Shown like
 * the plain alert, under its tag.
 */
public class GridDialogFragment extends AlertDialogFragment {

    public interface GridDialogOnItemClickListenerDelegate {
        void onItemClick(int position);
    }

    /**
     * Set through setDialogOnClickDelegate; separate from the alert delegate, which this dialog
     * never calls.
     */
    private GridDialogOnItemClickListenerDelegate delegate;

    /**
     * titles and images are matched by index, so images needs an entry for every title.
     */
    public static GridDialogFragment buildDialog(String title, String[] titles, int[] images, int columns) {
        GridDialogFragment fragment = new GridDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("titles", titles);
        args.putIntArray("images", images);
        args.putInt("columns", columns);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogOnClickDelegate(GridDialogOnItemClickListenerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int[] images = args.getIntArray("images");
        GridView grid = new GridView(getActivity());
        grid.setId(android.R.id.list);
        grid.setNumColumns(args.getInt("columns"));
        // simple_list_item_1 is a single TextView, which is why super.getView can be cast to one.
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, args.getStringArray("titles")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                // The drawable goes in the top slot, putting the image above the title; position 2
                // shows images[2] above titles[2].
                view.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first; with no delegate, a tap just closes the dialog.
                dismiss();
                if (delegate != null) {
                    delegate.onItemClick(position);
                }
            }
        });
        // The title here is a plain string, not a resource id as in the parent.
        return new AlertDialog.Builder(getActivity()).setTitle(args.getString("title")).setView(grid).create();
    }
}
