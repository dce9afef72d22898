// Loaded by the app store page: Bootstrap tooltips on the elements that ask for one, where Bootstrap is loaded.
(function ($) {
    if ($.fn.tooltip) {
        $('[data-toggle="tooltip"]').tooltip();
    }
})(jQuery);
