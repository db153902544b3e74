/*
 * Default listener installed by LocationProvider; any result delivered before setListener throws a
 * RuntimeException.
 */
package com.brinotro.xdd.yuan.util.location;

final class UnsetProviderListener implements LocationProvider.ProviderListener {

    final LocationProvider provider;

    UnsetProviderListener(final LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onLocationResult(final LocationProvider provider) {
        throw new RuntimeException("Listener not set!");
    }

}
