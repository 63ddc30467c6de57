/*
 * The frame loop: every 100 ms it asks both canvases to repaint; MIDP paints only the one shown.
 * BallGameCanvas counts ten of its paints as one second in seconds.
 */
final class Clock extends Thread {
    int seconds;

    volatile boolean running = true;

    private ShinyDiscoBalls_N40 midlet;

    Clock(ShinyDiscoBalls_N40 midlet) {
        this.midlet = midlet;
    }

    public void run() {
        while (running) {
            midlet.menuCanvas.redraw();
            midlet.gameCanvas.requestRepaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
