/*
 * Supplies a flat list of methods to a tree selection dialog whose input is a Java type: the
 * type's own methods first, then those of each superclass. Constructors and static initializers
 * are skipped, and only the first method seen for each name-plus-signature pair is kept, so a
 * method declared in the type hides the same one inherited from a superclass. Any other input, or
 * a JavaModelException, yields an empty array.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider used to retrieve viable methods from a java type so that they might
 * be used to provide selectable method names to a user
 * 
 */
public class MethodContentProvider implements ITreeContentProvider {

	/**
	 * Elements never have children, which keeps the dialog's tree one level deep.
	 */
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	public Object getParent(Object element) {
		if(element instanceof IMethod)
			return ((IMethod) element).getDeclaringType();
		else
			return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof IType) {
			
			try {
				ArrayList<IMethod> methods = new ArrayList<IMethod>(5);
				HashSet<String> signatures = new HashSet<String>(5);
				
				IType type = (IType) inputElement;
				for (IMethod method : type.getMethods()) {
					// "<init>" and "<clinit>" are the names of constructors and static
					// initializers, which are left out.
					if(!("<init>".equals(method.getElementName()) || "<clinit>".equals(method.getElementName()))){
						// HashSet.add returns false for a repeated name-plus-signature key, so
						// overloads stay while duplicates are dropped.
						if(signatures.add(method.getElementName().concat(method.getSignature()))) {
							methods.add(method);
						}
					}
				}
				
				// Builds the hierarchy with no progress monitor; getAllSuperclasses covers classes
				// only, so interface methods are not listed unless the type declares them.
				for (IType superType : type.newSupertypeHierarchy(null).getAllSuperclasses(type)) {
					for (IMethod method : superType.getMethods()) {
						if(!("<init>".equals(method.getElementName()) || "<clinit>".equals(method.getElementName()))){
							if(signatures.add(method.getElementName().concat(method.getSignature()))) {
								methods.add(method);
							}
						}
					}
				}
				
				return methods.toArray();
			} catch (JavaModelException e) {
				return new Object[0];
			}
		} else
			return new Object[0];
		
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

}
