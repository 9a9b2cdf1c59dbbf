// Distance field text: alpha is the distance, u_smoothing the edge width, u_boldness thickens.
// The colours are premultiplied, as the game blends (GL_ONE, GL_ONE_MINUS_SRC_ALPHA).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_smoothing;
uniform float u_boldness;

void main()
{
	float distance = texture2D(u_texture, v_texCoords).a;
	float edge = 0.5 - u_boldness;
	float alpha = smoothstep(edge - u_smoothing, edge + u_smoothing, distance);
	gl_FragColor = v_color * alpha;
}
