package app.gallery;

public final class DeferredHeightUpdate implements Runnable {
    public final InfoPagerAdapter.HeightProfileFragment fragment;

    public DeferredHeightUpdate(InfoPagerAdapter.HeightProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Runnable that rebinds the fragment with its own getArguments() bundle.
        this.fragment.bindArguments(this.fragment.getArguments());
    }
}
