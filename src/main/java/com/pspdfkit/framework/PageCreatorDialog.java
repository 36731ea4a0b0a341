/*
 * Collects the properties of a new blank page (orientation, size, background color and pattern)
 * and hands them to a listener as a NewPageConfiguration. show() creates or reuses the fragment by
 * its tag, stores the document page size in the arguments and attaches the listener. onCreate
 * turns those arguments into a PageCreatorModel, and the popups, the color list and the pattern
 * pager all update that shared model. The color list and the pager also repaint each other's
 * views. Confirming converts the model into a page of the chosen size, orientation, pattern and
 * color, and both buttons dismiss the dialog.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.framework.jni.NewPageConfiguration;
import com.pspdfkit.framework.views.utils.CircleImageView;
import com.pspdfkit.utils.Size;

/**
 * Dialog allowing users to configure the properties of a newly added empty page.
 */
public final class PageCreatorDialog extends DialogFragment {

  /** Tag used when adding the page creator to the fragment manager. */
  private static final String FRAGMENT_TAG =
      "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.FRAGMENT_TAG";

  /** Extra used to pass the width of pages of the current PDF document. */
  private static final String DOCUMENT_PAGE_WIDTH_EXTRA =
      "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.DOCUMENT_PAGE_WIDTH_EXTRA";

  /** Extra used to pass the height of pages of the current PDF document. */
  private static final String DOCUMENT_PAGE_HEIGHT_EXTRA =
      "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.DOCUMENT_PAGE_HEIGHT_EXTRA";

  /** Listener notified about user actions inside the page creator. */
  public interface PageCreatorListener {
    /** Notifies the listeners that a user has configured a new page. */
    void onNewPageConfigured(@NonNull final NewPageConfiguration newPageConfig);
  }

  /**
   * Shows the {@link PageCreatorDialog} and initializes it with the appropriate
   * parameters.
   * @param fm Fragment manager used to show the fragment.
   * @param listener Listener used to notify about user actions.
   * @param pageWidth Width of PDF document pages.
   * @param pageHeight Height of PDF document pages.
   */
  public static void show(@NonNull FragmentManager fm, @NonNull PageCreatorListener listener, int pageWidth, int pageHeight) {
    // Check if the fragment is already showing.
    PageCreatorDialog dialogFragment = (PageCreatorDialog) fm.findFragmentByTag(FRAGMENT_TAG);
    // A dialog already registered under FRAGMENT_TAG is reused with its old arguments, so new page
    // dimensions are only stored when a fresh fragment is created here.
    if (dialogFragment == null) {
      dialogFragment = new PageCreatorDialog();
      final Bundle bundle = new Bundle();
      bundle.putInt(DOCUMENT_PAGE_WIDTH_EXTRA, pageWidth);
      bundle.putInt(DOCUMENT_PAGE_HEIGHT_EXTRA, pageHeight);
      dialogFragment.setArguments(bundle);
    }
    // The listener is not kept in the arguments bundle, so it is assigned on every call, including
    // for a reused fragment. A fragment recreated by the system has a null listener until show
    // runs again, and confirming then only dismisses.
    dialogFragment.listener = listener;

    // Show the dialog.
    if (!dialogFragment.isAdded()) {
      // Skipped when the fragment is already added, so repeated calls never add a second copy
      // under the same tag.
      dialogFragment.show(fm, PageCreatorDialog.FRAGMENT_TAG);
    }
  }

  /** Model holding the current page creator selection. */
  PageCreatorModel model;

  /** Listener notified about page creator user actions. */
  PageCreatorListener listener;

  /** Pager containing visual representations of all possible page types. */
  ViewPager pager;

  /** {@link TextView} containing the name of the currently selected page orientation. */
  TextView orientationLabel;

  /** {@link TextView} containing the name of the currently selected size. */
  TextView sizeLabel;

  /** Adapter for choosing the pattern of the newly added page. */
  private PageTypeAdapter pageTypeAdapter;

  /** Adapter for choosing the new page color. */
  private ColorAdapter colorAdapter;

  /** Primary theme color. */
  @ColorInt
  private int primaryColor;

  /** Accent theme color. */
  @ColorInt
  private int accentColor;

  /**
   * Drops the title bar and clears the window background; onStart later gives the window its size
   * and a white background.
   */
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(null);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // When the extras are absent, both dimensions fall back to the A4 size, truncated to whole
    // units.
    int pageWidth = args.getInt(DOCUMENT_PAGE_WIDTH_EXTRA, (int) PageCreatorModel.PageSize.A4.getSize().width);
    int pageHeight = args.getInt(DOCUMENT_PAGE_HEIGHT_EXTRA, (int) PageCreatorModel.PageSize.A4.getSize().height);
    model = new PageCreatorModel(new Size(pageWidth, pageHeight));
  }

  @Override
  public void onStart() {
    super.onStart();

    Dialog dialog = getDialog();
    if (dialog != null) {
      int width = (int) getResources().getDimension(R.dimen.pspdf__page_creator_dialog_width);
      int height = ViewGroup.LayoutParams.WRAP_CONTENT;
      final int screenWidth = getResources().getDisplayMetrics().widthPixels;
      // Caps the dialog at the screen width, e.g. a 400 px dimension on a 360 px wide screen gives
      // 360 px; the height wraps the content.
      width = width <= screenWidth ? width : screenWidth;
      dialog.getWindow().setLayout(width, height);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.pspdf__page_creator_dialog, container);

    // Theme colors are read each time the view is created and are used for the title bar and both
    // action buttons.
    primaryColor = ViewUtils.getThemeColor(getContext(), R.attr.colorPrimary);
    accentColor = ViewUtils.getThemeColor(getContext(), R.attr.colorAccent);

    /* Color the control bar to match the theme. */
    layout.findViewById(R.id.pspdf__page_creator_title)
        .setBackgroundColor(primaryColor);

    pageTypeAdapter = new PageTypeAdapter(getContext());

    /** Page types pager. */
    pager = (ViewPager) layout.findViewById(R.id.pspdf__page_creator_page_types_pager);
    // The negative margin pulls the neighbouring pattern pages in so they show beside the selected
    // one. Keeping two pages alive on each side lets PageChangeListener scale and fade those
    // neighbours while scrolling.
    pager.setPageMargin(-ViewUtils.dpToPx(getContext(), 150));
    pager.setOffscreenPageLimit(2);
    pager.setAdapter(pageTypeAdapter);
    pager.addOnPageChangeListener(new PageChangeListener(pager));

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    colorAdapter = new ColorAdapter(getContext());

    RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.pspdf__page_creator_color_recycler_view);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(colorAdapter);

    /** Action buttons and their listeners. */
    TextView confirmBtn = (TextView) layout.findViewById(R.id.pspdf__page_creator_add_btn);
    confirmBtn.setTextColor(accentColor);
    TextView cancelBtn = (TextView) layout.findViewById(R.id.pspdf__page_creator_cancel_btn);
    cancelBtn.setTextColor(accentColor);

    orientationLabel = (TextView) layout.findViewById(R.id.pspdf__page_creator_orientation_label);
    sizeLabel = (TextView) layout.findViewById(R.id.pspdf__page_creator_size_label);

    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without a listener the click only dismisses the dialog.
        if (listener != null) {
          final PageCreatorDialog.PageCreatorListener currentListener = listener;
          final PageCreatorModel currentModel = model;

          Size documentSize = currentModel.pageSize.getSize();
          int pageOrientation = currentModel.orientation;
          // The longer side becomes the height in portrait and the width otherwise, whatever order
          // the size stores them in, e.g. 600×800 gives 600×800 in portrait and 800×600 in
          // landscape. The page is built with rotation 0 and the model's pattern and color.
          float maxDimen = Math.max(documentSize.width, documentSize.height);
          float minDimen = Math.min(documentSize.width, documentSize.height);

          // Pass the information to the new page configuration.
          currentListener.onNewPageConfigured(
                  NewPage.patternPage(pageOrientation == PageCreatorModel.Orientation.PORTRAIT ? new Size(minDimen, maxDimen) : new Size(maxDimen, minDimen), currentModel.pagePattern.pattern)
                      .backgroundColor(currentModel.pageColor.color).rotation(0).build().getNewPageConfiguration());
        }
        // Dismisses after the listener has been notified, whether or not a listener was set.
        PageCreatorDialog.this.dismiss();
      }
    });

    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PageCreatorDialog.this.dismiss();
      }
    });

    // Page orientation selector.
    final View orientationButton = layout.findViewById(R.id.pspdf__page_creator_orientation_btn);
    orientationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PopupMenu menu = new PopupMenu(getContext(), orientationButton);
        menu.getMenuInflater().inflate(R.menu.pspdf__menu_page_creator_orientation, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            // The label shows the item title before the id is matched; an unknown id leaves the
            // model's orientation unchanged but still consumes the click.
            orientationLabel.setText(item.getTitle());
            if (item.getItemId() == R.id.pspdf__menu_orientation_portrait) {
              model.orientation = PageCreatorModel.Orientation.PORTRAIT;
              return true;
            } else if (item.getItemId() == R.id.pspdf__menu_orientation_landscape) {
              model.orientation = PageCreatorModel.Orientation.LANDSCAPE;
              return true;
            }
            return true;
          }
        });
        menu.show();
      }
    });

    // Selector for page size.
    final View customSizeBtn = layout.findViewById(R.id.pspdf__page_creator_size_btn);
    customSizeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PopupMenu menu = new PopupMenu(getContext(), customSizeBtn);
        menu.getMenuInflater().inflate(R.menu.pspdf__menu_page_creator_size, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            // Each known menu id maps to exactly one PageSize constant in the model; the label
            // takes the item title even when no id matches.
            sizeLabel.setText(item.getTitle());
            if (item.getItemId() == R.id.pspdf__menu_orientation_use_document_size) {
              model.pageSize = PageCreatorModel.PageSize.USE_DOCUMENT_SIZE;
              return true;
            } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_a4) {
              model.pageSize = PageCreatorModel.PageSize.A4;
              return true;
            } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_a5) {
              model.pageSize = PageCreatorModel.PageSize.A5;
              return true;
            } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_us_letter) {
              model.pageSize = PageCreatorModel.PageSize.US_LETTER;
              return true;
            } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_us_legal) {
              model.pageSize = PageCreatorModel.PageSize.US_LEGAL;
              return true;
            }
            return true;
          }
        });
        menu.show();
      }
    });

    return layout;
  }

  /** Listener scaling the pattern pages while scrolling and caching the last selected page pattern. */
  class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final ViewPager pager;

    public PageChangeListener(ViewPager pager) {
      this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Measures each page's distance from the current scroll position in units of its own width.
      // A child whose left edge equals scrollX has offset 0 and is drawn at full size.
      int width = pager.getScrollX();
      final int childCount = pager.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = pager.getChildAt(i);
        ViewPager.LayoutParams childLayoutParams = (ViewPager.LayoutParams) child.getLayoutParams();
        if (childLayoutParams.isDecor) {
          continue;
        }

        int childLeft = child.getLeft();
        float childScrollOffset = (float) (childLeft - width) / child.getWidth();
        // A zero-width child sitting at the scroll position gives 0/0, which is NaN, and is
        // skipped. Other zero-width children get an infinite offset and are hidden by the else
        // branch.
        if (Float.isNaN(childScrollOffset)) {
          continue;
        }
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();
        final float minScaleFactor = 0.55f;
        final float maxScaleFactor = 1.f;
        final float minAlpha = 0.75f;
        final float maxAlpha = 1.0f;

        // Example: offset 0.3 gives scale 0.7. For a 200×300 child, deltaWidth is 30 and
        // deltaHeight is 45, so the translation is -30 + 22.5 = -7.5, and alpha is 0.75 + (0.15 /
        // 0.45) × 0.25 ≈ 0.83. Offsets of 0.45 or more stay at scale 0.55 with alpha 0.75.
        if (childScrollOffset > -1 && childScrollOffset <= 1) {
          float scaleFactor = Math.max(minScaleFactor, 1 - Math.abs(childScrollOffset));
          float deltaHeight = childHeight * (1 - scaleFactor) / 2;
          float deltaWidth = childWidth * (1 - scaleFactor) / 2;
          if (childScrollOffset < 0) {
            child.setTranslationX(deltaWidth - deltaHeight / 2);
          } else {
            child.setTranslationX(-deltaWidth + deltaHeight / 2);
          }
          child.setScaleX(scaleFactor);
          child.setScaleY(scaleFactor);
          child.setAlpha(minAlpha + (scaleFactor - minScaleFactor) / (maxScaleFactor - minScaleFactor)
              * (maxAlpha - minAlpha));
        } else {
          // Hide pages that are out of view.
          child.setAlpha(0);
        }
      }
    }

    @Override
    public void onPageSelected(int position) {
      // Relies on pager positions matching the declaration order of PagePattern values, which is
      // also the order used by PageTypeAdapter.
      model.pagePattern = PageCreatorModel.PagePattern.values()[position];
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // Ignored.
    }
  }

  /** Adapter for selecting the page background color. */
  class ColorAdapter extends RecyclerView.Adapter {

    private final Context context;

    public ColorAdapter(Context context) {
      this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context).inflate(R.layout.pspdf__page_creator_page_color_view, null);
      return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {
      final ColorViewHolder holder = (ColorViewHolder) genericHolder;

      holder.colorView.setBorderColor(ContextCompat.getColor(getContext(),
          R.color.pspdf__page_creator_color_gray_light));
      holder.colorView.setBorderWidthDp(2);
      // Each position takes its fill color from PageCreatorModel.getColor, and every item gets the
      // same light gray 2 dp border.
      holder.colorView.setBackgroundColor(PageCreatorModel.getColor(position).color);

      // Mark the selected option.
      final boolean isChosen = PageCreatorModel.getColor(position) == model.pageColor;
      // The checkmark shows only where the color is the same object as model.pageColor, so
      // changing the selection requires rebinding the whole list.
      holder.checkmarkView.setVisibility(isChosen ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
      // The list length follows the model's color count, so positions line up with
      // PageCreatorModel.getColor.
      return PageCreatorModel.getColorCount();
    }
  }

  /**
   * View holder containing interactive page color.
   */
  final class ColorViewHolder extends RecyclerView.ViewHolder {

    final CircleImageView colorView;
    final ImageView checkmarkView;

    public ColorViewHolder(View itemView) {
      super(itemView);

      colorView = (CircleImageView) itemView.findViewById(R.id.pspdf__page_creator_color_item);
      checkmarkView = (ImageView) itemView.findViewById(R.id.pspdf__page_creator_color_checkmark);

      // Action listeners.
      colorView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Read before the data set changes, after which the position is unknown (-1).
          final int pos = getAdapterPosition();
          // Update the color model.
          model.selectColor(pos);
          // Rebinding every item moves the checkmark to the newly selected color.
          colorAdapter.notifyDataSetChanged();

          // Update the models of the model selector page.
          model.selectColor(pos);

          // Iterate through the model selector pages and update the background color which a user just
          // picked in the UI.
          for (int i = 0; i < pageTypeAdapter.getCount(); i++) {
            // Pattern images carry their Integer position as tag, so findViewWithTag finds each
            // one the pager has created. Pages not yet created return null and get the color
            // later, when instantiateItem reads model.pageColor.
            View view = pager.findViewWithTag(i);
            if (view != null) {
              view.setBackgroundColor(model.pageColor.color);
            }
          }


        }
      });
    }
  }

  /** Adapter for page pattern selection. */
  class PageTypeAdapter extends PagerAdapter {

    private final LayoutInflater inflater;

    public PageTypeAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
      // Inflated without attaching so that the page can be added to the pager explicitly just
      // before it is returned.
      ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pspdf__page_creator_page_pattern_item, collection, false);

      PageCreatorModel.PagePattern page = PageCreatorModel.getPattern(position);

      // Pattern image.
      CircleImageView patternImage = (CircleImageView) view.findViewById(R.id.pspdf__page_creator_page_type_image);
      patternImage.setBorderColor(ContextCompat.getColor(getContext(),
          R.color.pspdf__page_creator_color_gray_light));
      patternImage.setBackgroundColor(model.pageColor.color);
      // The position tag is read by the click handler below and lets the color click handler find
      // this image through findViewWithTag.
      patternImage.setTag(position);

      patternImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int newPosition = (Integer) view.getTag();
          // Tapping the pattern already in the model does nothing. Tapping another one scrolls the
          // pager to it, and onPageSelected then records that pattern in the model.
          if (newPosition != model.pagePattern.ordinal()) {
            pager.setCurrentItem(newPosition, true);
          }
        }
      });

      TextView patternLabel = (TextView) view.findViewById(R.id.pspdf__page_creator_page_type_label);
      patternLabel.setText(page.titleRes);

      // A drawableRes of -1 leaves the image without a drawable, so only the background color and
      // the label show.
      if (PageCreatorModel.getPattern(position).drawableRes != -1) {
        patternImage.setImageDrawable(
            ContextCompat.getDrawable(getContext(), PageCreatorModel.getPattern(position).drawableRes));
      }

      collection.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
      // Removes the view that instantiateItem added, because that view is also the key object the
      // pager passes back here.
      collection.removeView((View) view);
    }

    @Override
    public int getCount() {
      return PageCreatorModel.getPatternCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Identity comparison works because instantiateItem returns the inflated view itself as the
      // page key.
      return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Uses getString, so the fragment must be attached to a context when titles are requested.
      return getString(PageCreatorModel.getPattern(position).titleRes);
    }
  }
}
