// Stand-in for appcompat's android.support.v7.app.ActionBar: DraggableMap and AddCheckinNotes only
// declare a field of this type and never set or call it.
package android.support.v7.app;

public abstract class ActionBar {
}
