package androidx.databinding;

/**
 * The app's root of the data-binding mapper chain that DataBindingUtil loads: the app mapper,
 * whose dependencies are the modules' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.velberix.island.DataBinderMapperImpl());
    }
}
