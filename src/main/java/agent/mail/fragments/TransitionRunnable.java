/*
 * Repeating task that blinks the back-call panel background, running its transition forward or in
 * reverse for 500 ms each second and reposting itself until removed.
 */
package agent.mail.fragments;

class TransitionRunnable implements Runnable {

    final BackCallPanel panel;

    TransitionRunnable(BackCallPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.flipped) {
            panel.background.reverseTransition(500);
        } else {
            panel.background.startTransition(500);
        }

        panel.handler.postDelayed(this, 1000);

        panel.flipped = !panel.flipped;
    }
}
