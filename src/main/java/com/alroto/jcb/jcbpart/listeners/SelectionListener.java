/*
 * Reports a Part being selected or deselected, according to the flag.
 */
package com.alroto.jcb.jcbpart.listeners;

import com.alroto.jcb.jcbpart.modal.Part;

public interface SelectionListener {

    void onSelected(Part part, boolean isSelected);
}
