package androidx.fragment.app;

class FragmentManagerImpl$3$1 implements Runnable {
    final FragmentManagerImpl$3 this$1;

    FragmentManagerImpl$3$1(FragmentManagerImpl$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // Acts only when m() is non-null. h1(null) is called before P0, so P0 runs after that
        // change.
        if (this.this$1.val$b.m() != null) {
            this.this$1.val$b.h1(null);
            FragmentManagerImpl fragmentManagerImpl = this.this$1.this$0;
            Fragment fragment = this.this$1.val$b;
            fragmentManagerImpl.P0(fragment, fragment.I(), 0, 0, false);
        }
    }
}
