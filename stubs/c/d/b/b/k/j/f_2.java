// Stand-in for Google Analytics' task that sets the dispatch period (not served here): does nothing.
package c.d.b.b.k.j;

public class f_2 implements Runnable {
    public f_2(e_2 dispatcher, int periodSeconds) {
    }

    @Override
    public void run() {
    }
}
