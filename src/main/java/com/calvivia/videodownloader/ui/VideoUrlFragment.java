/*
 * Reads a link from the text field and, once the host activity reports storage write permission,
 * opens DialogDownload for it as a child dialog. The browser button asks the host to push a
 * WebviewFragment with no starting URL. Both paths cast getActivity() to NewMainActivity, so this
 * fragment works only inside that activity.
 */
package com.calvivia.videodownloader.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.ui.webview.WebviewFragment;

/**
 * Tab 0: a link field whose Download button opens DialogDownload, and a button opening the
 * in-app browser.
 */
public class VideoUrlFragment extends Fragment implements View.OnClickListener {
    EditText edtUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_url, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtUrl = view.findViewById(R.id.edtUrl);
        view.findViewById(R.id.btnDownload).setOnClickListener(this);
        view.findViewById(R.id.btnBrowser).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDownload) {
            // Trimmed so a pasted link with surrounding spaces or a trailing newline still works,
            // and a field holding only spaces counts as empty.
            String link = edtUrl.getText().toString().trim();
            if (TextUtils.isEmpty(link)) {
                Toast.makeText(getActivity(), getString(R.string.no_vid_url), Toast.LENGTH_SHORT).show();
                return;
            }
            // Without permission this tap ends here and nothing is queued, so the user taps
            // Download again after granting.
            if (((NewMainActivity) getActivity()).checkWriteStoragePermission()) {
                DialogDownload.newInstance(link).show(getChildFragmentManager(), DialogDownload.class.getSimpleName());
            }
        } else if (v.getId() == R.id.btnBrowser) {
            ((NewMainActivity) getActivity()).pushFragment(getString(R.string.open_browser),
                    WebviewFragment.instanciate(null));
        }
    }
}
