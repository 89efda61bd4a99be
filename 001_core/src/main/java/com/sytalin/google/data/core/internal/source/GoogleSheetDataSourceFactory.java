/*
 * Produces GoogleSheetDataSource instances that hold this factory, which their getDescription and
 * getFactory then use. The name, progress message and description are localized texts from
 * Messages. created accepts the produced class or a subclass of it, and getProducedType names that
 * class.
 */
package com.sytalin.google.data.core.internal.source;

import com.subx.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

public class GoogleSheetDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<GoogleSheetDataSource> {

	@Override
	public String getName() {
		return Messages.getString("GoogleSheetDataSourceFactory.Label"); //$NON-NLS-1$
	}

	@Override
	public String getProgressMessage() {
		return Messages.getString("GoogleSheetDataSourceFactory.Progress"); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return Messages.getString("GoogleSheetDataSourceFactory.Description"); //$NON-NLS-1$
	}

	@Override
	public GoogleSheetDataSource create() {
		// Passing itself lets the source show the factory's label and description.
		return new GoogleSheetDataSource(this);
	}
	
	@Override
	public boolean created(Object object) {
		return object instanceof GoogleSheetDataSource;
	}
	
	@Override
	public Class<? extends GoogleSheetDataSource> getProducedType() {
		return GoogleSheetDataSource.class;
	}
	
	
}
