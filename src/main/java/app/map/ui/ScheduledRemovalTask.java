package app.map.ui;

public final class ScheduledRemovalTask implements Runnable {
    public final SearchDelegate host;

    public ScheduledRemovalTask(SearchDelegate host) {
        this.host = host;
    }

    @Override public final void run() {
        SearchDelegate receiver = this.host;
        // Acts only on host's binding.resultsList.
        e.b0.s.Q(receiver.binding.resultsList);
    }
}
