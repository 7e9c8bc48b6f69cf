/*
 * Plays the video named by the screen's view controller in a VideoView with media controls. A
 * value with a scheme is streamed as a URI; a bare path is read from the app's assets, copied to
 * the cache directory and played from there.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plays the view controller's video: an address, or a file of the assets.
 */
public class VideoFragment extends BaseFragment {
    private String TAG = "VideoFragment";
    protected View view;
    protected VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {
        ViewControllerDescription viewController = (ViewControllerDescription) getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        String url = ((String) viewController.getDescription(resourceString(R.string.video_url))).replace("file:///android_asset/", "");
        videoView = view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(getActivity()));
        if (url.contains("://")) {
            videoView.setVideoURI(Uri.parse(url));
        } else {
            // A player can't read the assets: the file is copied out first.
            File file = new File(getActivity().getCacheDir(), new File(url).getName());
            try (InputStream in = getActivity().getAssets().open(url)) {
                // The copy is named by the last path part only, and replaces any copy a previous
                // opening left.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.e(TAG, "No video " + url, e);
                // Without the file there is nothing to play, so playback is not started.
                return;
            }
            videoView.setVideoPath(file.getPath());
        }
        // Starts as soon as the screen is built; the controller lets the user pause and seek.
        videoView.start();
    }

    @Override
    protected void initDesign(String name) {
    }
}
