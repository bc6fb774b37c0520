// Stands in for a renamed Kotlin lambda wrapper (C.d): a Runnable that runs the block it was given.
package C;

public final class d_2 implements Runnable {
    private final Runnable block;

    public d_2(Runnable block) {
        this.block = block;
    }

    @Override
    public void run() {
        block.run();
    }
}
