// Stand-in for DBFlow 4 (not served on Maven Central): the type of a table's model; BaseModel is the one kind here.
package com.raizlabs.android.dbflow.structure;

public interface Model {
}
