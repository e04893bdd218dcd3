package com.pspdfkit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.framework.DrawableResolver;
import com.pspdfkit.framework.EditingSupport;
import com.pspdfkit.framework.TextResolver;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

/**
 * This class creates menu items and updates their state, based on the configuration of the {@link PdfActivity}.
 */
public class PdfActivityMenuManager implements PdfActivityToolbarApi {

    @NonNull
    private final Activity owner;
    @NonNull
    private final ActivityMenuListener listener;
    @NonNull
    private final PdfActivityConfiguration activityConfiguration;

    /**
     * Tracks which view is open, which decides the single menu item that gets the activated icon
     * and color.
     */
    enum ActiveViewComponent {
    /** No view active currently. */
    NONE,
    /** The page grid is displayed currently. */
    THUMBNAIL_GRID,
    /** Search view is displayed currently. */
    SEARCH,
    /** Outline view is displayed currently. */
    OUTLINE,
    /** Annotation creation toolbar is displayed currently. */
    ANNOTATION_CREATION_TOOLBAR,
    /** Settings Popup is displayed currently. */
    SETTINGS,
    }

    /**
     * The Id of the "Grid" menu.
     */
    @IdRes
    public static final int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;

    /**
     * The Id of the "Search" menu.
     */
    @IdRes
    public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;

    /**
     * The Id of the "Outline" menu.
     */
    @IdRes
    public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;

    /**
     * The Id of the "Annotation editing" menu.
     */
    @IdRes
    public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;

    /**
     * The Id of the "Share" menu.
     */
    @IdRes
    public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;

    /**
     * The Id of the "Settings" menu.
     */
    @IdRes
    public static final int MENU_OPTION_SETTINGS = R.id.pspdf__menu_option_settings;

    /**
     * The Id of the "Document info" menu.
     */
    @IdRes
    public static final int MENU_OPTIONS_INFO = R.id.pspdf__menu_option_info;

    /** The color of the menu item icons. */
    @ColorInt
    private int iconsColor;
    /** The color of the menu item icons when the view is active. */
    @ColorInt
    private int iconsColorActivated;

    //Icons for Toolbar
    @DrawableRes private int outlineIcon;
    @DrawableRes private int searchIcon;
    @DrawableRes private int thumbnailGridIcon;
    @DrawableRes private int editAnnotationsIcon;
    @DrawableRes private int shareIcon;
    @DrawableRes private int printIcon;
    @DrawableRes private int settingsIcon;
    @DrawableRes private int documentInfoIcon;
    @DrawableRes private int outlineIconActivated;
    @DrawableRes private int searchIconActivated;
    @DrawableRes private int thumbnailGridIconActivated;
    @DrawableRes private int editAnnotationsIconActivated;
    @DrawableRes private int settingsIconActivated;

    @Nullable private Drawable thumbnailGridIconDrawable;
    @Nullable private Drawable thumbnailGridIconActivatedDrawable;
    @Nullable private Drawable outlineIconDrawable;
    @Nullable private Drawable outlineIconActivatedDrawable;
    @Nullable private Drawable searchIconDrawable;
    @Nullable private Drawable searchIconActivatedDrawable;
    @Nullable private Drawable editAnnotationsIconDrawable;
    @Nullable private Drawable editAnnotationsIconActivatedDrawable;
    @Nullable private Drawable shareIconDrawable;
    @Nullable private Drawable printIconDrawable;
    @Nullable private Drawable settingsIconDrawable;
    @Nullable private Drawable settingsIconActivatedDrawable;
    @Nullable private Drawable documentInfoIconDrawable;

    /**
     * Remembered so that changing a color or icon can reapply the current activation state without
     * the caller passing it again.
     */
    @NonNull private ActiveViewComponent lastActiveViewComponent = ActiveViewComponent.NONE;
    /**
     * The menu is shown by default until hideMenu is called.
     */
    private boolean showingMenu = true;

    @Nullable
    private MenuItem miOutline;
    @Nullable
    private MenuItem miSearch;
    @Nullable
    private MenuItem miThumbnailGrid;
    @Nullable
    private MenuItem miEditAnnotations;
    @Nullable
    private MenuItem miShare;
    @Nullable
    private MenuItem miSettings;
    @Nullable
    private MenuItem miDocumentInfo;

    /**
     * Creates a new menu manager instance.
     *
     * @param owner The activity the menu manager is used with.
     * @param listener The activity menu listener.
     * @param activityConfiguration The configuration that decides which menu items are shown.
     */
    public PdfActivityMenuManager(@NonNull Activity owner, @NonNull ActivityMenuListener listener, @NonNull PdfActivityConfiguration activityConfiguration) {
        // Owner, listener and configuration are fixed for the manager's lifetime; the
        // configuration decides which items are ever added.
        this.owner = owner;
        this.listener = listener;
        this.activityConfiguration = activityConfiguration;
        // Attributes are resolved from the theme's pspdf__actionBarIconsStyle first and then from
        // the default pspdf__ActionBarIcons style. Each getter below still supplies its own
        // fallback.
        TypedArray styles = owner.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.pspdf__ActionBarIcons);

        //Colors for Theme
        iconsColor = styles.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(owner, R.color.pspdf__color_white));
        iconsColorActivated = styles.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(owner, R.color.pspdf__color_white));

        //Icons for Toolbar
        outlineIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
        searchIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
        thumbnailGridIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
        editAnnotationsIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
        shareIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        printIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
        settingsIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings);
        documentInfoIcon = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__documentInfoIcon, R.drawable.pspdf__ic_info);
        // Most activated icons default to the same resource as their normal icon and differ only
        // by the activated tint; the grid is the exception, with its own active drawable.
        outlineIconActivated = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
        searchIconActivated = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
        thumbnailGridIconActivated = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);
        editAnnotationsIconActivated = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated, R.drawable.pspdf__ic_edit_annotations);
        settingsIconActivated = styles.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings);
        // The TypedArray must be recycled once read and must not be accessed afterwards, so all
        // attribute reads happen above this line.
        styles.recycle();


        // These Drawable instances are kept and reused for every menu rebuild, so the alpha set
        // during preparation and the tint set in updateMenuIcons stay on them until they are
        // changed again.
        thumbnailGridIconDrawable = DrawableResolver.getDrawable(owner, thumbnailGridIcon);
        thumbnailGridIconActivatedDrawable = DrawableResolver.getDrawable(owner, thumbnailGridIconActivated);
        outlineIconDrawable = DrawableResolver.getDrawable(owner, outlineIcon);
        outlineIconActivatedDrawable = DrawableResolver.getDrawable(owner, outlineIconActivated);
        searchIconDrawable = DrawableResolver.getDrawable(owner, searchIcon);
        searchIconActivatedDrawable = DrawableResolver.getDrawable(owner, searchIconActivated);
        editAnnotationsIconDrawable = DrawableResolver.getDrawable(owner, editAnnotationsIcon);
        editAnnotationsIconActivatedDrawable = DrawableResolver.getDrawable(owner, editAnnotationsIconActivated);
        shareIconDrawable = DrawableResolver.getDrawable(owner, shareIcon);
        printIconDrawable = DrawableResolver.getDrawable(owner, printIcon);
        settingsIconDrawable = DrawableResolver.getDrawable(owner, settingsIcon);
        settingsIconActivatedDrawable = DrawableResolver.getDrawable(owner, settingsIconActivated);
        documentInfoIconDrawable = DrawableResolver.getDrawable(owner, documentInfoIcon);

        // Start with the initial icon color.
        updateMenuIcons();
    }

    /**
     * Prepares the menu based on the currently available options in PDFViewer.
     *
     * @param menu The menu to be prepared.
     * @param document The currently loaded document, or null if none is loaded.
     *
     * @return true to continue with menu handling/display, false to prevent custom menu display.
     */
    @SuppressLint("AlwaysShowAction")
    public boolean onPrepareOptionsMenu(@NonNull Menu menu, @Nullable PdfDocument document) {
        //We must clear the menu, otherwise it will just keep adding items.
        menu.clear();

        // The menu has already been cleared, so returning here leaves it empty, and the false
        // result keeps it from being shown.
        if (!showingMenu) {
            return false;
        }

        // Becomes true once any item is added and decides whether the menu is displayed.
        boolean hasVisibleItems = false;

        // Document info menu item.
        if (activityConfiguration.isDocumentInfoViewEnabled()) {
            miDocumentInfo = menu.add(0, MENU_OPTIONS_INFO, 0, "Document info");
            if (documentInfoIconDrawable != null) {
                // Alpha 128 dims the icon to half opacity when there is no document; 255 is fully
                // opaque. The same pattern is used for every item below.
                documentInfoIconDrawable.setAlpha(document == null ? 128 : 255);
            }
            if (miDocumentInfo != null) {
                miDocumentInfo.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miDocumentInfo.setEnabled(document != null);
            }
            hasVisibleItems = true;
        }

        //Annotation Edit mode button
        if (EditingSupport.getInstance().isAnnotationEditingEnabled(activityConfiguration.getConfiguration())) {
            miEditAnnotations = menu.add(0, MENU_OPTION_EDIT_ANNOTATIONS, 0, TextResolver.getString(owner, R.string.pspdf__annotations, null));

            // Annotation editing needs both a loaded document and the ANNOTATIONS_AND_FORMS
            // permission; otherwise the item is shown but disabled and dimmed.
            boolean enabled = document != null && document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS);
            if (editAnnotationsIconDrawable != null) {
                editAnnotationsIconDrawable.setAlpha(enabled ? 255 : 128);
            }
            if (miEditAnnotations != null) {
                miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miEditAnnotations.setEnabled(enabled);
            }
            hasVisibleItems = true;
        }

        // Outline menu item.
        if (activityConfiguration.isOutlineEnabled() || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled()) {
            miOutline = menu.add(0, MENU_OPTION_OUTLINE, 0, TextResolver.getString(owner, R.string.pspdf__activity_menu_outline, null));
            // A missing document counts as an empty outline, so the document is never dereferenced
            // when it is null.
            boolean outlineEmpty = document == null || document.getInternal().getOutline().isEmpty();
            // Outline is enabled for a loaded document if it has outline entries, or if the
            // annotation list or bookmark list is enabled, since those still give the view
            // content. For example, an empty outline with the bookmark list enabled stays enabled.
            boolean enabled = document != null && (!outlineEmpty || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled());
            if (outlineIconDrawable != null) {
                outlineIconDrawable.setAlpha(enabled ? 255 : 128);
            }
            if (miOutline != null) {
                if (!enabled) {
                    // The title is replaced only when disabled; because the menu is cleared and
                    // rebuilt on every prepare, the normal title returns once the outline becomes
                    // usable.
                    miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
                }
                miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miOutline.setEnabled(enabled);
            }

            hasVisibleItems = true;
        }

        if (activityConfiguration.isSearchEnabled()) {
            // Search menu item.
            miSearch = menu.add(0, MENU_OPTION_SEARCH, 0, TextResolver.getString(owner, R.string.pspdf__activity_menu_search, null));
            if (searchIconDrawable != null) {
                searchIconDrawable.setAlpha((document == null) ? 128 : 255);
            }
            if (miSearch != null) {
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSearch.setEnabled(document != null);
            }
            hasVisibleItems = true;
        }

        // Settings menu item.
        if (activityConfiguration.isSettingsItemEnabled()) {
            miSettings = menu.add(0, MENU_OPTION_SETTINGS, 0, TextResolver.getString(owner, R.string.pspdf__activity_menu_settings, null));
            if (settingsIconDrawable != null) {
                settingsIconDrawable.setAlpha(document == null ? 128 : 255);
            }
            if (miSettings != null) {
                miSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSettings.setEnabled(document != null);
            }
            hasVisibleItems = true;
        }

        // Share menu item.
        if (activityConfiguration.isShareEnabled() || DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
            miShare = menu.add(0, MENU_OPTION_SHARE, 0, TextResolver.getString(owner, R.string.pspdf__share, null));
            if (miShare != null) {
                // Without a document the item is always disabled.
                boolean enabled = document != null;

                // When sharing is off and the item exists only for printing, it is enabled only if
                // printing is allowed for this document. With sharing on, any loaded document
                // enables it.
                if (enabled && !activityConfiguration.isShareEnabled() && DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
                    enabled = DocumentPrintManager.get().isPrintingEnabled(activityConfiguration, document);
                }

                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miShare.setEnabled(enabled);

                if (shareIconDrawable != null) {
                    shareIconDrawable.setAlpha(enabled ? 255 : 128);
                }
                if (printIconDrawable != null) {
                    // The print drawable is dimmed as well, because it may be the icon shown for
                    // this item.
                    printIconDrawable.setAlpha(enabled ? 255 : 128);
                }
            }
            hasVisibleItems = true;
        }

         // Thumbnail grid menu item.
        if (activityConfiguration.isThumbnailGridEnabled()) {
            miThumbnailGrid = menu.add(0, MENU_OPTION_THUMBNAIL_GRID, 0, TextResolver.getString(owner, R.string.pspdf__activity_menu_pagegrid, null));
            if (thumbnailGridIconDrawable != null) {
                thumbnailGridIconDrawable.setAlpha((document == null) ? 128 : 255);
            }
            if (miThumbnailGrid != null) {
                miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miThumbnailGrid.setEnabled(document != null);
            }
            hasVisibleItems = true;
        }

        return hasVisibleItems;
    }

    /**
     * Handles menu item selection.
     *
     * @param item The selected menu item.
     *
     * @return True if the item toggled a view, false otherwise.
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();

        // Only the three view toggles report true; the remaining items are still handled below but
        // fall through to return false.
        if (itemId == MENU_OPTION_THUMBNAIL_GRID) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
            return true;
        } else if (itemId == MENU_OPTION_SEARCH) {
            // Search type 1 toggles the search view after a 300 ms delay; every other type toggles
            // it at once.
            listener.toggleView(PSPDFKitViews.Type.VIEW_SEARCH, activityConfiguration.getSearchType() == 1 ? 300 : 0);
            return true;
        } else if (itemId == MENU_OPTION_OUTLINE) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
            return true;
        } else if (itemId == MENU_OPTION_EDIT_ANNOTATIONS) {
            listener.toggleAnnotationCreationMode();
        } else if (itemId == MENU_OPTION_SETTINGS) {
            // The settings item's view is looked up by the menu id, since an action shown on the
            // toolbar gets a view with that id. When it is not found, the popup anchors on the
            // last child of the toolbar coordinator. That fallback requires the layout to contain
            // R.id.pspdf__toolbar_coordinator, and it yields a null anchor if the coordinator has
            // no children.
            View settingsButton = owner.findViewById(MENU_OPTION_SETTINGS);
            if (settingsButton == null) {
                ToolbarCoordinatorLayout toolbarCoordinatorLayout = (ToolbarCoordinatorLayout) owner.findViewById(R.id.pspdf__toolbar_coordinator);
                //Settings button not found, anchor on the last child of the toolbar coordinator.
                settingsButton = toolbarCoordinatorLayout.getChildAt(toolbarCoordinatorLayout.getChildCount() - 1);
            }
            listener.showSettingsPopupWindow(settingsButton);
        } else if (itemId == MENU_OPTION_SHARE) {
            listener.showSharingMenu();
        } else if (itemId == MENU_OPTIONS_INFO) {
            listener.showDocumentInfo();
        }
        return false;
    }

    /**
     * Returns the color used for drawing the icons in the toolbar (does not apply to activated icon color).
     */
    @ColorInt
    public int getToolbarIconsColor() {
        return iconsColor;
    }

    /**
     * Tint icons with this color.
     */
    public void setToolbarIconsColor(@ColorInt int iconsColor) {
        // Re-tints all created menu items right away using the current active view.
        this.iconsColor = iconsColor;
        updateMenuIcons();
    }

    /**
     * Returns the color used for drawing the activated icons in the toolbar
     */
    @ColorInt
    public int getToolbarIconsColorActivated() {
        return iconsColorActivated;
    }

    /**
     * Tint activated icons with this color.
     */
    public void setToolbarIconsColorActivated(@ColorInt int iconsColorActivated) {
        // Re-tints right away; the color only shows on the item of the currently active view.
        this.iconsColorActivated = iconsColorActivated;
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the outline icon.
     */
    @DrawableRes
    public int getOutlineIcon() {
        return outlineIcon;
    }

    /**
     * Set the drawable used for the outline icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setOutlineIcon(@DrawableRes int iconRes) {
        // Changing an icon stores the resource id, reloads its drawable and reapplies the tint.
        // The new drawable receives its enabled or disabled alpha only on the next menu
        // preparation.
        this.outlineIcon = iconRes;
        this.outlineIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the search icon.
     */
    @DrawableRes
    public int getSearchIcon() {
        return searchIcon;
    }

    /**
     * Set the drawable used for the search icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setSearchIcon(@DrawableRes int iconRes) {
        this.searchIcon = iconRes;
        this.searchIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the thumbnail grid icon.
     */
    @DrawableRes
    public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    /**
     * Set the drawable used for the thumbnail grid icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setThumbnailGridIcon(@DrawableRes int iconRes) {
        this.thumbnailGridIcon = iconRes;
        this.thumbnailGridIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the edit annotations icon.
     */
    @DrawableRes
    public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    /**
     * Set the drawable used for the edit annotations icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setEditAnnotationsIcon(@DrawableRes int iconRes) {
        this.editAnnotationsIcon = iconRes;
        this.editAnnotationsIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the share icon.
     */
    @DrawableRes
    public int getShareIcon() {
        return shareIcon;
    }

    /**
     * Set the drawable used for the share icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setShareIcon(@DrawableRes int iconRes) {
        this.shareIcon = iconRes;
        this.shareIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the print icon.
     */
    @DrawableRes
    public int getPrintIcon() {
        return printIcon;
    }

    /**
     * Set the drawable used for the print icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setPrintIcon(@DrawableRes int iconRes) {
        this.printIcon = iconRes;
        this.printIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the settings icon.
     */
    @DrawableRes
    public int getSettingsIcon() {
        return settingsIcon;
    }

    /**
     * Set the drawable used for the setting icon.
     * The icon will be tinted using the icon color.
     *
     * @param iconRes Drawable resource
     */
    public void setSettingsIcon(@DrawableRes int iconRes) {
        this.settingsIcon = iconRes;
        this.settingsIconDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the outline icon while the outliner view is displayed.
     */
    @DrawableRes
    public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    /**
     * Set the drawable used for the outline icon.
     * This will be used if the outline view is currently displayed.
     * The icon will be tinted using the icon activated color.
     *
     * @param iconRes Drawable resource
     */
    public void setOutlineIconActivated(@DrawableRes int iconRes) {
        this.outlineIconActivated = iconRes;
        this.outlineIconActivatedDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the search icon while the search view is displayed.
     */
    @DrawableRes
    public int getSearchIconActivated() {
        return searchIconActivated;
    }

    /**
     * Set the drawable used for the search icon.
     * This will be used if the search view is currently displayed.
     * The icon will be tinted using the icon activated color.
     *
     * @param iconRes Drawable resource
     */
    public void setSearchIconActivated(@DrawableRes int iconRes) {
        this.searchIconActivated = iconRes;
        this.searchIconActivatedDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the thumbnail grid icon while the thumbnail grid is displayed.
     */
    @DrawableRes
    public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    /**
     * Set the drawable used for the thumbnail grid icon.
     * This will be used if the thumbnail grid is currently displayed.
     * The icon will be tinted using the icon activated color.
     *
     * @param iconRes Drawable resource
     */
    public void setThumbnailGridIconActivated(@DrawableRes int iconRes) {
        this.thumbnailGridIconActivated = iconRes;
        this.thumbnailGridIconActivatedDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the edit annotations icon while the edit annotations mode is active.
     */
    @DrawableRes
    public int getEditAnnotationsIconActivated() {
        return editAnnotationsIconActivated;
    }

    /**
     * Set the drawable used for the edit annotations icon.
     * This will be used if the edit annotations mode is active.
     * The icon will be tinted using the icon activated color.
     *
     * @param iconRes Drawable resource
     */
    public void setEditAnnotationsIconActivated(@DrawableRes int iconRes) {
        this.editAnnotationsIconActivated = iconRes;
        this.editAnnotationsIconActivatedDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    /**
     * Returns the Res ID of the drawable used for the settings icon while the SettingsPopup is showing.
     */
    @DrawableRes
    public int getSettingsIconActivated() {
        return settingsIconActivated;
    }

    /**
     * Set the drawable used for the settings icon.
     * This will be used if the SettingsPopup is showing.
     * The icon will be tinted using the icon activated color.
     *
     * @param iconRes Drawable resource
     */
    public void setSettingsIconActivated(@DrawableRes int iconRes) {
        this.settingsIconActivated = iconRes;
        this.settingsIconActivatedDrawable = DrawableResolver.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    // ****************************
    // *** * * * * Util  * * * * **
    // ****************************

    private void updateMenuIcons() {
        // Reapplies icons for the view that was last reported as active.
        updateMenuIcons(lastActiveViewComponent);
    }

    /**
     * Updates all menu icons based on configuration, theming and the current activated view.
     *
     * @param activeViewComponent The view component that is displayed at the moment.
     * @see ActiveViewComponent
     */
    void updateMenuIcons(@NonNull ActiveViewComponent activeViewComponent) {
        // Stored before updating so later calls through updateMenuIcons() reuse this state.
        lastActiveViewComponent = activeViewComponent;

        updateMenuIconState(miOutline,
                lastActiveViewComponent == ActiveViewComponent.OUTLINE,
                iconsColor,
                iconsColorActivated,
                outlineIconDrawable,
                outlineIconActivatedDrawable);

        updateMenuIconState(miSearch,
                lastActiveViewComponent == ActiveViewComponent.SEARCH,
                iconsColor,
                iconsColorActivated,
                searchIconDrawable,
                searchIconActivatedDrawable);

        updateMenuIconState(miThumbnailGrid,
                lastActiveViewComponent == ActiveViewComponent.THUMBNAIL_GRID,
                iconsColor,
                iconsColorActivated,
                thumbnailGridIconDrawable,
                thumbnailGridIconActivatedDrawable);

        updateMenuIconState(miEditAnnotations,
                lastActiveViewComponent == ActiveViewComponent.ANNOTATION_CREATION_TOOLBAR,
                iconsColor,
                iconsColorActivated,
                editAnnotationsIconDrawable,
                editAnnotationsIconActivatedDrawable);

        updateMenuIconState(miSettings,
                lastActiveViewComponent == ActiveViewComponent.SETTINGS,
                iconsColor,
                iconsColorActivated,
                settingsIconDrawable,
                settingsIconActivatedDrawable);

        updateMenuIconState(miShare,
                false,
                iconsColor,
                iconsColorActivated,
                activityConfiguration.isShareEnabled() ? shareIconDrawable : printIconDrawable,
                null);

        updateMenuIconState(miDocumentInfo,
                false,
                iconsColor,
                iconsColorActivated,
                documentInfoIconDrawable,
                null);
    }

    /**
     * Applies the normal or activated icon and tint to one menu item. Items that were not created
     * in the current menu are skipped.
     */
    private void updateMenuIconState(@Nullable MenuItem menuItem, boolean activated, @ColorInt int iconColor, @ColorInt int iconColorActivated,
                                     @Nullable Drawable normalDrawable, @Nullable Drawable activatedDrawable) {
        // Items are null until onPrepareOptionsMenu has added them, or when the configuration
        // disables them.
        if (menuItem == null) {
            //Menu was not created.
            return;
        }

        // The activated drawable is used only when the item is active and such a drawable exists;
        // otherwise the item falls back to the normal drawable with the normal tint. A null normal
        // drawable clears the item's icon.
        if (activated && activatedDrawable != null) {
            DrawableCompat.setTint(activatedDrawable, iconColorActivated);
            menuItem.setIcon(activatedDrawable);
        } else {
            if (normalDrawable != null) {
                DrawableCompat.setTint(normalDrawable, iconColor);
            }
            menuItem.setIcon(normalDrawable);
        }
    }

    /**
     * Invalidating makes the activity prepare its options menu again, and onPrepareOptionsMenu
     * reads showingMenu to decide whether to add any items.
     */
    void hideMenu() {
        showingMenu = false;
        owner.invalidateOptionsMenu();
    }

    /**
     * Re-enables the menu and forces a rebuild so the items reappear.
     */
    void showMenu() {
        showingMenu = true;
        owner.invalidateOptionsMenu();
    }

    /**
     * Receives the actions chosen from the menu; every selected item is forwarded to one of these
     * methods.
     */
    interface ActivityMenuListener {
        /**
         * Toggles the given view.
         *
         * @see PSPDFKitViews.Type#VIEW_THUMBNAIL_GRID
         * @see PSPDFKitViews.Type#VIEW_SEARCH
         * @see PSPDFKitViews.Type#VIEW_OUTLINE
         */
        void toggleView(PSPDFKitViews.Type view);

        /**
         * Toggles the given view after a delay.
         *
         * @param mode The view to toggle.
         * @param delay The delay in milliseconds.
         * @see #toggleView(PSPDFKitViews.Type)
         */
        void toggleView(PSPDFKitViews.Type mode, long delay);

        /**
         * Shows the settings popup window anchored to the given view.
         *
         * @param view The anchor view.
         */
        void showSettingsPopupWindow(View view);

        /**
         * Shows the sharing menu.
         */
        void showSharingMenu();

        /**
         * Called when the annotation editing item is selected.
         */
        void toggleAnnotationCreationMode();

        /**
         * Called when the document info item is selected.
         */
        void showDocumentInfo();
    }
}
