/*
 * Simple XML root for the list of packs. getPacks swaps a missing list for an empty one, so it
 * never returns null, even when the document has no pack element.
 */
package com.syrivan.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the countries map: the packs listed inline.
 */
@Root(name = "packs")
public class Packs {

    @ElementList(entry = "pack", inline = true, required = false)
    private List<Pack> packs;

    public List<Pack> getPacks() {
        if (packs == null) {
            packs = new ArrayList<Pack>();
        }
        return packs;
    }
}
