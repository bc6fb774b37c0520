// Stands in for Play services' module install client (renamed e4.e). The optional module is the
// device's: installed tells whether the subject segmentation module is on it; download tells what an
// install meets: 0 it installs at once, 1 the download fails, 2 the download never answers.
package e4;

import java.io.IOException;

import n4.H_2;
import t4.p_2;

public class e_2 extends Y3.f_2 {
    public static volatile boolean installed = true;
    public static volatile int download = 0;

    /** Whether the modules of the given APIs are installed. */
    public p_2 a(Object... apis) {
        return H_2.c(new d4.a_2(installed));
    }

    /** Installs the request's modules; run by the install call's body. */
    public p_2 c(a_2 request) {
        p_2 task = new p_2();
        if (installed) {
            task.setResult(new d4.c_2(0, true));
        } else if (download == 0) {
            installed = true;
            task.setResult(new d4.c_2(1, false));
        } else if (download == 1) {
            task.setException(new IOException("module download failed"));
        }
        return task;
    }
}
