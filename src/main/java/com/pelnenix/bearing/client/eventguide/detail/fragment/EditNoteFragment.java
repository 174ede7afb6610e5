/*
 * Edits the note on one entity, named by table name and oid in the arguments. On first creation
 * the text box is filled from the stored note. Save looks the note up again, then deletes, creates
 * or updates it, and the fragment pops itself off the back stack.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Note;

import mobile.appEKxEtzhXgl.R;

/**
 * The notes editor: shows the user's note on one entity and saves it (an empty note is deleted), then goes back.
 */
public class EditNoteFragment extends Fragment {

    /**
     * The entity goes into the arguments, so a recreated fragment edits the same target.
     */
    public static EditNoteFragment newInstance(String entityTableName, String entityOid) {
        Bundle args = new Bundle();
        args.putString("entity_table_name", entityTableName);
        args.putString("entity_oid", entityOid);
        EditNoteFragment fragment = new EditNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_note, container, false);
        final EditText text = (EditText) view.findViewById(R.id.edit_note_text);
        // On recreation the EditText restores its own saved text, so the stored note is loaded
        // only on first creation and does not overwrite edits.
        if (savedInstanceState == null) {
            Note note = findNote();
            text.setText(note == null ? "" : note.getText());
        }
        view.findViewById(R.id.edit_note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a note of only spaces counts as empty and deletes the stored note.
                save(text.getText().toString().trim());
                // Goes back to the screen that pushed the editor, after the save has finished.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private Note findNote() {
        return CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getArguments().getString("entity_table_name"),
                getArguments().getString("entity_oid"));
    }

    void save(String text) {
        // Looked up again at save time instead of being kept from onCreateView.
        Note note = findNote();
        // Empty text with no stored note does nothing.
        if (text.isEmpty()) {
            if (note != null) {
                note.delete();
            }
            return;
        }
        // A new note is created only for non-empty text.
        if (note == null) {
            note = new Note(getArguments().getString("entity_table_name"), getArguments().getString("entity_oid"));
        }
        note.setText(text);
        note.save();
    }
}
