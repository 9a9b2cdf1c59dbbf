/*
 * Implements zzil by forwarding each call to a wrapped zzef, passing arguments unchanged and
 * returning its results. Most calls go to a method of a different name on zzef, for example zzg to
 * zzi and zzh to zzm, so the mapping must be kept when either side changes.
 */
package measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.internal.zzhf;
import com.google.android.gms.measurement.internal.zzhg;
import com.google.android.gms.measurement.internal.zzil;

import java.util.List;
import java.util.Map;

public final class MeasurementServiceAdapter implements zzil {
    
    /**
     * Every method uses this service, so a null service makes each call throw
     * NullPointerException.
     */
    public final zzef service;

    public MeasurementServiceAdapter(zzef service) {
        this.service = service;
    }

    @Override
    public final int zza(String s) {
        return service.zza(s);
    }

    @Override
    public final long zzb() {
        return service.zzb();
    }

    @Override
    public final Object zzg(int i) {
        // The index is passed unchanged, but the call goes to zzi.
        return service.zzi(i);
    }

    @Override
    public final String zzh() {
        return service.zzm();
    }

    @Override
    public final String zzi() {
        return service.zzn();
    }

    @Override
    public final String zzj() {
        return service.zzo();
    }

    @Override
    public final String zzk() {
        return service.zzp();
    }

    @Override
    public final List zzm(String s, String s2) {
        return service.zzq(s, s2);
    }

    @Override
    public final Map zzo(String s, String s2, boolean z) {
        return service.zzr(s, s2, z);
    }

    @Override
    public final void zzp(String s) {
        service.zzv(s);
    }

    @Override
    public final void zzq(String s, String s2, Bundle bundle) {
        service.zzw(s, s2, bundle);
    }

    @Override
    public final void zzr(String s) {
        service.zzx(s);
    }

    @Override
    public final void zzs(String s, String s2, Bundle bundle) {
        service.zzz(s, s2, bundle);
    }

    @Override
    public final void zzt(String s, String s2, Bundle bundle, long j) {
        // The long argument is forwarded unchanged, together with the bundle.
        service.zzA(s, s2, bundle, j);
    }

    @Override
    public final void zzu(zzhg zzhg) {
        service.zzC(zzhg);
    }

    @Override
    public final void zzv(Bundle bundle) {
        service.zzE(bundle);
    }

    @Override
    public final void zzw(zzhf zzhf) {
        // The zzhf argument goes to zzK, while the two zzhg overloads go to zzC and zzP.
        service.zzK(zzhf);
    }

    @Override
    public final void zzx(zzhg zzhg) {
        service.zzP(zzhg);
    }
}
