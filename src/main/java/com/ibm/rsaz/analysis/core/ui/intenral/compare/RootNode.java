/*
 * A container node at the top of a compare tree. It holds a name, a type and an optional image,
 * and collects the child nodes given to addChild, which getChildren returns in the order they were
 * added. It has no matching key and no equals of its own, so two roots are equal only when they
 * are the same object.
 */
package com.ibm.rsaz.analysis.core.ui.intenral.compare;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.swt.graphics.Image;

/**
 * Class to help hold the root node of a compare structure
 *
 */

public class RootNode implements IStructureComparator, ITypedElement {

    private RSARCompareNodeDetails details = null;

    public RootNode(String _name, String _type) {
        super();
        details = new RSARCompareNodeDetails(_name, _type);
    }

    public RootNode(String _name, String _type, Image _image) {
        super();
        details = new RSARCompareNodeDetails(_name, _type, _image);
    }

    public void addChild(IStructureComparator _child) {
        details.addChild(_child);
    }

    /**
     * Check Children
     */
    public Object[] getChildren() {
        // Returns a new array on each call, empty until addChild has run.
        return details.getChildren();
    }

    public Image getImage() {
        return details.getImage();
    }

    public String getName() {
        return details.getName();
    }

    public String getType() {
        return details.getType();
    }
}
