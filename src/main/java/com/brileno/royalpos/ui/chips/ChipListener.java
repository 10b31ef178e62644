package com.brileno.royalpos.ui.chips;

/**
 * Respond to chip selection and deselection.
 */
public interface ChipListener {

    /**
     * A chip was selected.
     *
     * @param index The position within the adapter of the chip which was selected.
     */
    void chipSelected(final int index);

    /**
     * Chip was deselected.
     *
     * @param index The position within the adapter of the chip which was deselected.
     */
    void chipDeselected(final int index);
}
