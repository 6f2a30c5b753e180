/*
 * Shows a bottom sheet listing arbitrary items, each as a row labelled with its toString(), plus a
 * separate cancel row. Construction inflates the layout, installs it with side and bottom margins,
 * forces the sheet expanded and adds one row per item in list order. Any click first cancels the
 * sheet. If a listener is set, it then receives onCancel, or onSelect with the item whose index
 * was stored in the clicked row's tag. setCancelable(false) blocks back-press cancelling, so the
 * rows are the way out.
 */
package com.valritix.mbcphone.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Диалог со списком действий.
 */
public class ActionsDialog<T> extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Внешний вид диалога.
     */
    private View contentView;

    /**
     * Варианты плейн списка.
     */
    private List<T> items;

    /**
     * Слушатель событий.
     */
    private ActionsDialogListener<T> listener;

    /**
     * Конструктор класса.
     */
    public ActionsDialog(final Context context, final int theme,
            final Collection<T> items) {
        super(context, theme);

        // Copied so that later changes to the caller's collection cannot shift the indices stored
        // in the row tags.
        this.items = new ArrayList<>(items);

        initView();
    }

    /**
     * Uses the ActionsDialog style as the default theme.
     */
    public ActionsDialog(final Context context, final Collection<T> items) {
        this(context,
                R.style.ActionsDialog,
                items);
    }

    /**
     * Инициализация интерфейса.
     */
    private void initView() {
        contentView =
                LayoutInflater.from(getContext()).inflate(R.layout.actions_dialog_layout, null);

        // Sets the content view before the rows are added; the rows go into contentView, which is
        // already inflated.
        configureWindow();

        View cancelContainer = contentView.findViewById(R.id.cancel_container);
        // Clipping to the outline makes children follow the background's shape, such as rounded
        // corners.
        cancelContainer.setClipToOutline(true);
        cancelContainer.setOnClickListener(this);

        addItemViews();
    }

    private void addItemViews() {
        ViewGroup actionsContainer =
            contentView.findViewById(R.id.actions_container);

        actionsContainer.setClipToOutline(true);

        // добавим пункты
        for (int i = 0; i < items.size(); i++) {

            T action = items.get(i);

            TextView textView =
                (TextView)LayoutInflater.from(getContext())
                                            .inflate(R.layout.actions_dialog_list_item,
                                                         actionsContainer,
                                                         false);
            textView.setText(action.toString());
            // The tag is the index into items and is read back in onClick. Inserting at view index
            // i keeps the rows in item order, ahead of any children the layout already declares in
            // the container.
            textView.setTag(i);
            textView.setOnClickListener(this);

            actionsContainer.addView(textView, i);
        }
    }

    private void configureWindow() {
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        int pageSideMargin =
            getContext().getResources()
                .getDimensionPixelSize(R.dimen.page_side_margin);

        layoutParams.bottomMargin = pageSideMargin;
        layoutParams.leftMargin = pageSideMargin;
        layoutParams.rightMargin = pageSideMargin;

        setContentView(contentView, layoutParams);
        setCancelable(false);

        // design_bottom_sheet is the container that the material BottomSheetDialog wraps its
        // content in. It exists only after setContentView above, so this lookup must come after
        // that call.
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setListener(final ActionsDialogListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Only onSelect must be implemented; onCancel defaults to doing nothing.
     */
    public interface ActionsDialogListener<Action> {
        void onSelect(Action action);

        default void onCancel() {
        }
    }

    @Override
    public void onClick(final View view) {
        // Cancels on every click, even when no listener is set.
        cancel();
        if (listener == null) {
            return;
        }

        if (view.getId() == R.id.cancel_container) {
            listener.onCancel();
        } else {
            Integer position = (Integer)view.getTag();
            // Accepts only a tag that is a valid index. For example, with 3 items only tags 0 to 2
            // reach onSelect.
            if (position != null && position <= items.size() - 1) {
                listener.onSelect(items.get(position));
            }
        }
    }
}
