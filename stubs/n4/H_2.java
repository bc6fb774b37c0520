// Stands in for Play services' Tasks (renamed n4.H): c gives a task already done with the result.
package n4;

import t4.p_2;

public final class H_2 {
    private H_2() {
    }

    public static p_2 c(Object result) {
        p_2 task = new p_2();
        task.setResult(result);
        return task;
    }
}
