/*
 * Reports a click on a Part at a given section and position.
 */
package com.alroto.jcb.jcbpart.listeners;

import com.alroto.jcb.jcbpart.modal.Part;

public interface ItemClickListener {

    void onItemClick(int section, int position, Part part);
}
