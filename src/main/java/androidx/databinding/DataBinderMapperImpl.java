package androidx.databinding;

/**
 * The mapper that the data binding runtime looks up by this name: it hands the app's layouts to
 * com.dalnolor.kidsvideoplayer.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dalnolor.kidsvideoplayer.DataBinderMapperImpl());
    }
}
