/*
 * Fills a POI screen from the tour and POI indices in its view controller: texts rendered as HTML,
 * the main photo, a button to related POIs, and a player for the POI's first audio. Subclasses
 * inflate their layout into view, then call initDesign and initContentViews; each step looks its
 * views up and skips any the layout lacks. The audio toggle, the seek bar and a repeating progress
 * update share one MediaPlayer until onDestroyView releases it.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The base of the POI screens: the POI of the view controller, its texts, photo, related POIs and
 * audio player. The screens differ by their layout, which holds the views each shows.
 */
public abstract class POIBaseFragment extends BaseFragment {
    private String TAG = "POIBaseFragment";
    protected View view;
    protected ViewControllerDescription viewController;
    protected RestrictedTourPOI restrictedTourPOI;
    protected ClassStyleDescription classStyleDescription;
    protected ImageView imagePOI;
    protected LinearLayout backgroundPOI;
    protected TextView timeAudio;
    protected FrameLayout audioLayout;
    protected ToggleButton btnAudio;
    protected SeekBar progressAudio;
    /**
     * Created only when the layout has an audio area and the POI has audio; null otherwise and
     * after the view is destroyed.
     */
    protected MediaPlayer mediaPlayer;

    protected String COLOR_PROGRESS = "#000000";
    protected String COLOR_BACKGROUND_PROGRESS = "#CCCCCC";
    protected String COLOR_FILTER_PROGRESS_THUMB = "#000000";
    /**
     * Empty keeps the seek bar's own thumb; otherwise an asset name to load instead.
     */
    protected String FILE_PROGRESS_THUMB = "";

    /**
     * One shared instance, so removeCallbacks can drop the pending update before a new one is
     * posted.
     */
    private final Runnable progressUpdate = this::showProgress;

    /**
     * The class style of that name, and the background it gives.
     */
    @Override
    protected void initDesign(String className) {
        classStyleDescription = appStructure.getClassStyleDescription(className);
        // Found here when a subclass has not set it; a layout without it gets no background.
        if (backgroundPOI == null)
            backgroundPOI = view.findViewById(R.id.poi_background);
        if (classStyleDescription != null && backgroundPOI != null && classStyleDescription.getDescription(resourceString(R.string.media_bkg)) != null) {
            String background = (String) classStyleDescription.getDescription(resourceString(R.string.media_bkg));
            // A value starting with # is a colour, anything else an asset image name.
            backgroundPOI.setBackground(background.startsWith("#") ? assetManager.getColorDrawable(background) : assetManager.getDrawable(background));
        }
    }

    /**
     * Shows the POI that the view controller names, bound to its tour.
     */
    @Override
    protected void initContentViews() {
        if (getArguments() != null)
            viewController = (ViewControllerDescription) getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        if (viewController == null)
            return;
        // Both indices are stored as Integer by StructureManager.getPOIViewController and unboxed
        // here; the POI is looked up by its index in the guide's content.
        int tourIdx = (int) viewController.getDescription(resourceString(R.string.poi_tour_idx));
        int poiIdx = (int) viewController.getDescription(resourceString(R.string.poi_poi_idx));
        restrictedTourPOI = new RestrictedTourPOI(appContent.getPOI(poiIdx), tourIdx);

        setText(R.id.poi_title, restrictedTourPOI.title);
        setText(R.id.poi_subtitle, restrictedTourPOI.subtitle);
        setText(R.id.poi_short_text, restrictedTourPOI.short_text);
        setText(R.id.poi_long_text, restrictedTourPOI.long_text);

        imagePOI = view.findViewById(R.id.poi_image);
        Media photo = restrictedTourPOI.mainPhoto();
        if (imagePOI != null && photo != null)
            imagePOI.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(photo.filename, 5, assetManager)));

        Button relatedButton = view.findViewById(R.id.poi_button_related_poi);
        if (relatedButton != null) {
            relatedButton.setVisibility(restrictedTourPOI.related_pois_idx.isEmpty() ? View.GONE : View.VISIBLE);
            // Opens a back-navigation screen showing this POI with its related POIs, in the same
            // tour and session.
            relatedButton.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(),
                        restrictedTourPOI.title, "POIFatherSonsFragment", restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            });
        }
        initAudio();
    }

    private void setText(int id, String text) {
        TextView textView = view.findViewById(id);
        // Views missing from the layout are skipped, and a null text shows as empty.
        if (textView != null)
            textView.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Plays the POI's audio: the toggle plays and pauses, the bar shows and moves the position,
     * and the time left is shown. Without audio, the player is hidden.
     */
    protected void initAudio() {
        audioLayout = view.findViewById(R.id.background_audio);
        if (audioLayout == null)
            return;
        // Only the first audio of the player role is played.
        List<Media> audios = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryAudio);
        if (audios.isEmpty()) {
            audioLayout.setVisibility(View.GONE);
            return;
        }
        btnAudio = view.findViewById(R.id.btn_sound);
        timeAudio = view.findViewById(R.id.time_remaining);
        progressAudio = view.findViewById(R.id.poi_progress);
        mediaPlayer = new MediaPlayer();
        // The asset is read through a file descriptor with its offset and length, and prepare()
        // blocks until the player is ready.
        try (AssetFileDescriptor file = getActivity().getAssets().openFd(audios.get(0).filename)) {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "No audio " + audios.get(0).filename, e);
            // An unreadable file hides the player, as for a POI with no audio.
            audioLayout.setVisibility(View.GONE);
            return;
        }
        // The bar counts milliseconds, like getCurrentPosition, so position and progress share one
        // scale.
        progressAudio.setMax(mediaPlayer.getDuration());
        showProgress();
        btnAudio.setOnCheckedChangeListener((button, checked) -> {
            if (checked)
                mediaPlayer.start();
            else
                mediaPlayer.pause();
            showProgress();
        });
        // Unchecking the toggle at the end goes through its listener, which pauses and stops the
        // repeating update.
        mediaPlayer.setOnCompletionListener(player -> btnAudio.setChecked(false));
        progressAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek; the setProgress in showProgress also calls this, with
                // fromUser false, and must not seek.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the position and the time left, again every half second while playing.
     */
    protected void showProgress() {
        int position = mediaPlayer.getCurrentPosition();
        progressAudio.setProgress(position);
        // Seconds left, rounded down: a 95000 ms duration at position 10000 leaves 85, shown as
        // -1:25.
        int left = (mediaPlayer.getDuration() - position) / 1000;
        timeAudio.setText(String.format(Locale.US, "-%d:%02d", left / 60, left % 60));
        // Dropping the pending update first keeps at most one in the queue, however often this is
        // called.
        view.removeCallbacks(progressUpdate);
        if (mediaPlayer.isPlaying())
            view.postDelayed(progressUpdate, 500);
    }

    /**
     * Styles the progress bar once the screen has read its class style.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so initAudio has already run; the bar is null when the
        // layout has no audio area or the POI has no audio, leaving nothing to style.
        if (progressAudio == null)
            return;
        progressAudio.setProgressTintList(ColorStateList.valueOf(Color.parseColor(COLOR_PROGRESS)));
        progressAudio.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(COLOR_BACKGROUND_PROGRESS)));
        if (!FILE_PROGRESS_THUMB.isEmpty())
            progressAudio.setThumb(assetManager.getDrawable(FILE_PROGRESS_THUMB));
        // SRC_ATOP tints only the thumb's drawn pixels, keeping its shape.
        progressAudio.getThumb().setColorFilter(Color.parseColor(COLOR_FILTER_PROGRESS_THUMB), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            // The pending update is removed before release, since it would read the released
            // player.
            view.removeCallbacks(progressUpdate);
            mediaPlayer.release();
            // Cleared so a second call skips the release.
            mediaPlayer = null;
        }
    }
}
