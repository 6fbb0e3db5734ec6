/*
 * Wraps a DataHolder through its P0.e_2 superclass and also carries a Status, built once from
 * dataHolder.r0() in the constructor and returned unchanged by Z.
 */
package consent;

import C1.s_2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public class StatusDataBuffer extends P0.e_2 implements N0.k_2 {

    private final Status status;

    public StatusDataBuffer(DataHolder dataHolder) {
        super(dataHolder);
        this.status = new Status(dataHolder.r0());
    }

    @Override
    protected Object U(int i, int i2) {
        // Each call creates a new s_2 over the inherited l field and the two given indices.
        return new s_2(this.l, i, i2);
    }

    @Override
    protected String Y() {
        return "path";
    }

    @Override
    public Status Z() {
        return status;
    }
}
