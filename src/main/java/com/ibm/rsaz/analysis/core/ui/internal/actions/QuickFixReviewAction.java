package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix.StreamPair;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.intenral.compare.InputStreamNode;
import com.ibm.rsaz.analysis.core.ui.intenral.compare.RSARResourceCompareInput;
import com.ibm.rsaz.analysis.core.ui.intenral.compare.RootNode;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;

/**
 * Represents a quickfix resolution for an analysis result
 * 
 *  
 */
public class QuickFixReviewAction extends Action implements IMarkerResolution
{
	/**
	 * The quickfix
	 */
	private IAnalysisQuickFix quickfix;

	/**
	 * The element
	 */
	private AbstractAnalysisResult element;

	/**
	 * Constructor for a quickfix action
	 * 
	 * @param _element The currently selected analysis result
	 * @param _quickfix The quickfix to execute
	 */
	public QuickFixReviewAction(AbstractAnalysisResult _element, IAnalysisQuickFix _quickfix)
	{
		super();
		element = _element;
		quickfix = _quickfix;
		updateText();
	}
	
	/**
	 * Constructor for a quickfix action
	 * 
	 * @param marker The currently selected marker
	 * @param rule The rule associated to the marker
	 * @param quickFix The quickfix to execute
	 */
	public QuickFixReviewAction(IMarker marker, AbstractAnalysisRule rule, IAnalysisQuickFix quickFix)
	{
		super();
		// Null when the marker is not found in its history. run then does nothing, and isEnabled
		// treats the resource as existing.
		element = getResultElement(marker, rule);
		this.quickfix = quickFix;
		
		updateText();
	}

	/**
	 * Updates the text elements
	 */
	private void updateText()
	{
		// review action
		setText(UIMessages.action_quickfix_preview);
		setToolTipText(UIMessages.action_quickfix_tooltip);
	}
	
	/**
	 * Returns the element from the history originally found by the given rule 
	 * and with the given marker
	 * 
	 * @param marker
	 * @param rule
	 * @return the element
	 */
	private AbstractAnalysisResult getResultElement(IMarker marker, AbstractAnalysisRule rule) {
		String historyId = marker.getAttribute("historyId",""); //$NON-NLS-1$ //$NON-NLS-2$
		
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(historyId);
		if (history != null) {
			Collection<AbstractAnalysisResult> results = history.getResults(rule);
			for(AbstractAnalysisResult result : results) {
				ResourceAnalysisResult crresult = (ResourceAnalysisResult) result;
				// Results are matched by marker equality, and the first match is returned.
				if (crresult.getMarker().equals(marker)) {
					return crresult;
				}
			}
		}
		
		return null;
	}
	

	/**
	 * @return the quickfix
	 */
	public IAnalysisQuickFix getQuickfix()
	{
		return quickfix;
	}
	
	/**
	 * @return the element
	 */
	public AbstractAnalysisResult getElement()
	{
		return element;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		// Results that are not resource results count as existing. A resource result whose
		// resource was deleted disables the action.
		boolean resourceExists = true;

		if(element instanceof ResourceAnalysisResult){
			resourceExists = ((ResourceAnalysisResult)element).getResource().exists();
		}

		//if resource exists and action was enabled then continue with enabling the action otherwise
		//return false
		if(resourceExists && super.isEnabled())
		{
			return true;
			
		}

		return false;
	}

	/**
	 * NodePair to hold a pair of left/right nodes for use in the Compare Editor
	 *  
	 */
	private final static class NodePair<T extends IStructureComparator>
	{
		private T left = null;

		private T right = null;

		public NodePair(T _left, T _right)
		{
			left = _left;
			right = _right;
		}

		public T getLeft()
		{
			return left;
		}

		public T getRight()
		{
			return right;
		}
	}

	@Override
	public void run()
	{
		IAnalysisQuickFix quickFix = getQuickfix();
		if (element instanceof ResourceAnalysisResult && quickFix instanceof AbstractAnalysisQuickFix)
		{

			AbstractAnalysisQuickFix abstractQuickFix = (AbstractAnalysisQuickFix) quickFix;
			try
			{
				// Preview mode is on only while run executes. The finally block turns it off even
				// if the quickfix throws, so later fixes do not run in preview mode.
				abstractQuickFix.setPreviewMode(true);

				// 1. Run the quickfix on the result element
				IStatus status = abstractQuickFix.quickfix(getElement());

				// 2. Get the InputStreams
				Set<StreamPair> streams = abstractQuickFix.getStreamsForPreview();

				// The compare editor opens only if the fix reports OK and produced at least one
				// stream pair.
				if (status.isOK() && !streams.isEmpty())
				{
					// 3. Build the nodes
					Set<NodePair<InputStreamNode>> nodes = getIOStreamNodes(streams, abstractQuickFix);

					// 4. Compute the root node
					NodePair<IStructureComparator> rootPair = getRootNodes(nodes);

					if (rootPair != null)
					{
						CompareConfiguration cc = new CompareConfiguration();
						RSARResourceCompareInput compareInput = new RSARResourceCompareInput(cc);

						// 5. Assign root nodes
						compareInput.setCompareNodes(rootPair.getLeft(), rootPair.getRight());

						// 6. Initialize CompareEditorInput from root node
						compareInput.initializeCompareConfiguration();

						// 7. Open the compare editor to show the difference
						CompareUI.openCompareEditorOnPage(compareInput, null);
					}
				}

			}
			finally
			{
				abstractQuickFix.setPreviewMode(false);
			}
		}
	}
	
	private Set<NodePair<InputStreamNode>> getIOStreamNodes(Set<StreamPair> streams, AbstractAnalysisQuickFix abstractQuickFix)
	{
		if (streams.isEmpty())
		{
			return Collections.emptySet();
		}

		// LinkedHashSet keeps the order in which the streams are iterated. NodePair does not
		// override equals, so pairs are never merged.
		Set<NodePair<InputStreamNode>> nodes = new LinkedHashSet<NodePair<InputStreamNode>>(
				streams.size());
		for (Iterator<StreamPair> iter = streams.iterator(); iter.hasNext();)
		{
			StreamPair streamPair = iter.next();

			Image image = getImage(streamPair);

			// Both sides share the label, type, matching key and image; only the stream contents
			// differ.
			InputStreamNode left = new InputStreamNode(streamPair.getLeft(),
					streamPair.getLabel(), streamPair.getType(),
					streamPair.getMatchingKey(), image);

			InputStreamNode right = new InputStreamNode(streamPair.getRight(),
					streamPair.getLabel(), streamPair.getType(),
					streamPair.getMatchingKey(), image);

			nodes.add(new NodePair<InputStreamNode>(left, right));
		}

		return nodes;
	}

	/**
	 * Get an image for the pair.
	 * @param streamPair
	 * @return the Image
	 */
	private Image getImage(StreamPair streamPair)
	{
		// The image of the original element is preferred. Otherwise the icon of the result's owner
		// plugin is used.
		Image image = null;
		
		IAdaptable original = streamPair.getOriginal();
		if(original != null) {
			image = AnalysisUIPlugin.getImage(original);
		}
		
		if(image == null) {
			image = AnalysisUIPlugin.getImage(element.getOwner().getPluginId(), element.getIconName());
		}
		
		return image;
	}

	/**
	 * @param nodes
	 * @return the Root Node for top of tree in compare pane.
	 */
	private NodePair<IStructureComparator> getRootNodes(Set<NodePair<InputStreamNode>> nodes)
	{
		// No pairs means no root; the caller then opens no editor.
		if (nodes.isEmpty())
		{
			return null;
		}

		// Several pairs are grouped under synthetic Left/Right roots. A single pair is used
		// directly as the roots.
		if (nodes.size() > 1)
		{
			// Create root nodes to hold the list
			RootNode leftRoot = new RootNode("Left", ""); //$NON-NLS-1$ //$NON-NLS-2$
			RootNode rightRoot = new RootNode("Right", ""); //$NON-NLS-1$ //$NON-NLS-2$

			// Add each stream to the left and right nodes for proper
			// configuration
			for (Iterator<NodePair<InputStreamNode>> iter = nodes.iterator(); iter.hasNext();)
			{
				NodePair<InputStreamNode> streamPair = iter.next();
				leftRoot.addChild(streamPair.getLeft());
				rightRoot.addChild(streamPair.getRight());
			}

			return new NodePair<IStructureComparator>(leftRoot, rightRoot);
		}

		// Only has 1 node pair
		NodePair<InputStreamNode> theOnlyPair = nodes.iterator().next();
		
		return new NodePair<IStructureComparator>(theOnlyPair.getLeft(), theOnlyPair.getRight());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolution#getLabel()
	 */
	public String getLabel()
	{
		return getText();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolution#run(org.eclipse.core.resources.IMarker)
	 */
	public void run(IMarker marker)
	{
		// The marker is ignored; the fix runs on the element fixed at construction.
		run();
	}

}
