/*
 * Builds the wizard's page sequence. Every page supplied by the install manager comes first, in
 * the order the manager returns them. The summary, products, progress and results pages follow.
 * The summary and results pages are the E2 variants, while the products and progress pages are the
 * stock ones, all kept in inherited fields.
 */
package com.velrator.e2studio.installer.internal.ui;

import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.ui.InstallWizard;
import com.codesourcery.internal.installer.ui.pages.ProductsPage;
import com.codesourcery.internal.installer.ui.pages.ProgressPage;
import com.velrator.e2studio.installer.internal.ui.pages.E2ResultsPage;
import com.velrator.e2studio.installer.internal.ui.pages.E2SummaryPage;

@SuppressWarnings( "restriction" )
public class E2InstallWizard extends InstallWizard
{	
	@Override
	public void addPages()
	{
		// Add pages provided by the install manager
		IInstallWizardPage[] installPages = getInstallManager().getWizardPages();
		for (IInstallWizardPage installPage : installPages)
		{
			addPage(installPage);
		}

		// Pages appear in addPage call order, so these fixed pages always follow the manager's
		// pages.
		summaryPage = new E2SummaryPage("summaryPage", InstallMessages.SummaryPageTitle); //$NON-NLS-1$
		addPage(summaryPage);
	
		productsPage = new ProductsPage("productsPage", //$NON-NLS-1$
				InstallMessages.ProductsPageTitle,
				InstallMessages.ProductsMessage);
		addPage(productsPage);
		
		progressPage = new ProgressPage("progressPage"); //$NON-NLS-1$
		addPage(progressPage);
		
		resultsPage = new E2ResultsPage("resultsPage", InstallMessages.ResultsPageTitle); //$NON-NLS-1$
		addPage(resultsPage);
	}
}
