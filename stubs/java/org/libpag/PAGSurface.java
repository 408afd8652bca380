// Stand-in for libpag (PAG renderer, not served): wraps the Surface that PAGPlayer draws into.
package org.libpag;

import android.view.Surface;

public class PAGSurface {
    final Surface surface;

    private PAGSurface(Surface surface) { this.surface = surface; }

    public static PAGSurface FromSurface(Surface surface) { return new PAGSurface(surface); }
}
