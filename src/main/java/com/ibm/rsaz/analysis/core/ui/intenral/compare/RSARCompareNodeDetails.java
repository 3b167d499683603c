package com.ibm.rsaz.analysis.core.ui.intenral.compare;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.swt.graphics.Image;

/**
 * Class to help hold various attributes of nodes 
 * 
 */
class RSARCompareNodeDetails {
	private String name = "";
	private List<IStructureComparator> children;
	private String type = "";
	private Image image = null;
	/**
	 * Stays null unless the four-argument constructor is used.
	 */
	Object matchingKey = null;
		
	/**
	 * 
	 * @param _name - name for the node
	 */
	public RSARCompareNodeDetails(String _name, String _type){
		this.name = _name;
		this.type = _type;
	}

	/**
	 * 
	 * @param _name - name for the node
	 */
	public RSARCompareNodeDetails(String _name, String _type, Image _image){
		this(_name, _type);
		this.image = _image;
	}
	
	public RSARCompareNodeDetails(String _name, String _type,Object _matchingKey, Image _image){
		this(_name, _type, _image);
		this.matchingKey = _matchingKey;
	}

	/**
	 * 
	 * @return matchingKey
	 */
	public Object getMatchingKey() {
		return matchingKey;
	}
	
	/**
	 * Get the child nodes if there are any
	 */
	public Object[] getChildren() {
		// Created lazily so that getChildren never returns null; a leaf gives an empty array.
		if (this.children == null) {
			this.children = new ArrayList<IStructureComparator>(0);
		}

		// toArray returns a copy, so callers cannot change this node's children through it.
		return this.children.toArray();
	}

	/**
	 * @return the image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * add a child node to this container node
	 * @param _child
	 */
	public void addChild(IStructureComparator _child) {
		if (children == null) {
			// The list is created on the first add.
			children = new ArrayList<IStructureComparator>(2);
		}
		children.add(_child);
	}
}
