package androidx.databinding;

/**
 * What the data-binding compiler generates as the entry mapper: DataBindingUtil looks this class up
 * and asks it, through the app's mapper, for the binding of each layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.solnetor.histopack.DataBinderMapperImpl());
  }
}
